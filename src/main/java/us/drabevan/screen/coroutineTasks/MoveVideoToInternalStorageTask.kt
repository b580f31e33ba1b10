/*
 * Moves a recorded video out of its current location into shared storage as a background task with
 * UI steps before and after. onPreExecuteOnUI tells the recorder service the app is busy and shows
 * a progress notification. onDoingJob opens the video's descriptor and copies it through
 * MediaStore on API 29 and above, or into a fixed folder on older versions. It then closes the
 * stream and descriptor. onPostExecuteOnUI removes the notification, signals the service again,
 * and shows a dialog if the legacy copy found a file with the same name, a flag carried over from
 * the background step in isExist.
 */
package us.drabevan.screen.coroutineTasks

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor

import java.io.File
import java.io.FileInputStream
import java.io.IOException

import unnamed.ErrorReporter
import androidx.core.content.ContextCompat
import unnamed.UiTaskListener

import us.drabevan.screen.R
import us.drabevan.screen.ResolverUri
import us.drabevan.screen.hasAllConditionsFor34
import us.drabevan.screen.isRecordServiceRunning
import us.drabevan.screen.helpers.Helper
import us.drabevan.screen.helpers.NotificationHelper
import us.drabevan.screen.helpers.RaiseMessage
import us.drabevan.screen.helpers.SdkHelper
import us.drabevan.screen.models.RecordVideo
import us.drabevan.screen.models.RecordVideo10
import us.drabevan.screen.models.RecordVideoBase
import us.drabevan.screen.models.UriEx
import us.drabevan.screen.service.ScreenRecorderService
import us.drabevan.screen.utils.FileManager
import us.drabevan.screen.utils.FileUtils
import us.drabevan.screen.utils.PhUtils

open class MoveVideoToInternalStorageTask(
	private val context: Context,
	private val recordVideoBase: RecordVideoBase
) : UiTaskListener<RecordVideoBase> {

	/**
	 * Set only by the legacy path when the target already exists; read later on the UI thread to
	 * decide whether to show the duplicate-name dialog.
	 */
	private var isExist = false
	private var notificationManager: NotificationManager = NotificationHelper.getNotificationManager(context)
	/**
	 * A fixed id, so notify and cancelNotification replace and remove the same notification.
	 */
	private val notificationId = 3

	/**
	 * Returns null only when the duration metadata is missing; any other failure is logged and a
	 * partly filled RecordVideo is still returned.
	 */
	private fun createRecordVideoFromFile(context: Context, file: File): RecordVideo? {
		var recordVideo: RecordVideo? = null
		try {
			recordVideo = RecordVideo()
			val path = file.absolutePath
			// Marks the video temporary when its path lies under the external cache dirs; the
			// prefix check is case-sensitive.
			recordVideo.isTemporary = path.startsWith(FileUtils.getExternalCacheDirs(context), false)
			recordVideo.setFile(file)
			// Provisional value; it is overwritten with the parsed duration once metadata is read.
			recordVideo.videoLengthMillis = file.length()
			recordVideo.dateModified = file.lastModified()
			val thumb = FileUtils.getThumbnailFile(file.name, context, "png")
			if (thumb != null && thumb.exists()) {
				recordVideo.setThumbnailFile(thumb)
			}
			val retrieverMeta = MediaMetadataRetriever()
			try {
				retrieverMeta.setDataSource(context, Uri.fromFile(file))
				val duration = retrieverMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
					?: return null
				// An unparsable duration is logged and stored as 0 rather than aborting.
				val time = try {
					duration.toLong()
				} catch (e: Throwable) {
					Helper.logEx(context, e)
					0L
				}

				val width = retrieverMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
				val height = retrieverMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)

				recordVideo.videoLengthMillis = time
				recordVideo.videoSize = file.length()
				// A missing width or height throws here and is caught below, leaving length and
				// size already set.
				recordVideo.videoWidth = width!!.toInt()
				recordVideo.videoHeight = height!!.toInt()
			} catch (e: Throwable) {
				Helper.logEx(context, e)
			} finally {
				// Released in finally so the retriever is freed on every path, including the early
				// null return.
				retrieverMeta.release()
			}
		} catch (e: Throwable) {
			Helper.logEx(context, e)
		}

		return recordVideo
	}

	/**
	 * If the service is not running, starts it with the action; on API 34+ without the required
	 * conditions nothing is started. If it is running, the action is broadcast within this package
	 * instead.
	 */
	private fun startScreenRecorderService(action: String) {
		if (!context.isRecordServiceRunning()) {
			val intent = Intent(context, ScreenRecorderService::class.java)
			intent.action = action
			if (SdkHelper.isGreaterOrEquals26) {
				if ((SdkHelper.isGreaterOrEquals34 && !context.hasAllConditionsFor34()).not()) {
					try {
						PhUtils.sendEvent("MoveVideo_startService")
						// Start failures are reported, not rethrown, so the move itself still
						// proceeds.
						ContextCompat.startForegroundService(context, intent)
					} catch (e: Exception) {
						ErrorReporter.getInstance().report(e)
					}
				}
			} else {
				context.startService(intent)
			}
		} else {
			PhUtils.sendEvent("MoveVideo_broadcast")
			val intent = Intent()
			intent.setPackage(context.packageName)
			intent.action = action
			context.sendBroadcast(intent)
		}
	}

	fun notify(title: Int) {
		notificationManager.notify(notificationId, NotificationHelper.createNotificationBuilder(context, title))
	}

	fun cancelNotification() {
		notificationManager.cancel(notificationId)
	}

	fun moveVideoToInternalStorage(inputStream: FileInputStream): RecordVideoBase? {
		// A failed copy returns null before anything is deleted, so the source is kept.
		val copiedUri = FileManager.copyVideoToMediaStore(context, inputStream, recordVideoBase.title) ?: return null

		// The original is deleted only after the MediaStore copy succeeded.
		recordVideoBase.deleteFile(context)

		(recordVideoBase as RecordVideo10).uriEx = UriEx(copiedUri).setRelativePath(ResolverUri.resolverRelativePath(context, copiedUri))
		(recordVideoBase as RecordVideo10).isDocumentTree = false

		return recordVideoBase
	}


	fun moveVideoToInternalStorageLegacy(inputStream: FileInputStream): RecordVideoBase? {
		val saveFile = File(
			Environment.getExternalStorageDirectory(),
			"RecScreenRecorder" + File.separator + recordVideoBase.title
		)

		// When the target exists nothing is copied and the original is returned unchanged.
		if (saveFile.exists()) {
			isExist = true
			Helper.logW("File already exist")
			return recordVideoBase
		}

		saveFile.parentFile?.mkdirs()
		FileUtils.copyFile(inputStream, saveFile)

		// Success is judged only by the destination file existing after the copy.
		return if (saveFile.exists()) {
			recordVideoBase.deleteFile(context)
			recordVideoBase.isDocumentTree = false

			// A RecordVideo10 is replaced by a RecordVideo built from the saved file, or kept if
			// that fails; other videos are pointed at the new file.
			when (recordVideoBase) {
				is RecordVideo10 -> createRecordVideoFromFile(context, saveFile) ?: recordVideoBase
				else -> {
					(recordVideoBase as RecordVideo).file = (saveFile)
					recordVideoBase.isTemporary = false
					recordVideoBase
				}
			}
		} else {
			Helper.logW("Destination file does not exist!")
			null
		}
	}

	override fun onPreExecuteOnUI() {
		startScreenRecorderService("us.drabevan.screen.service.ScreenRecorderService.ACTION_BUSY")
		notify(R.string.moving_file)
	}

	override fun onDoingJob(): RecordVideoBase? {
		var result: RecordVideoBase?
		val pfd: ParcelFileDescriptor? = recordVideoBase.getFD(context)
		// No descriptor means nothing can be read, so the task yields null.
		pfd ?: return null
		val fis = FileInputStream(pfd.fileDescriptor)
		try {
			result = if (SdkHelper.isGreaterOrEquals29) {
				moveVideoToInternalStorage(fis)
			} else {
				moveVideoToInternalStorageLegacy(fis)
			}
			return result
		} catch (e: Exception) {
			// Exceptions from either copy path are logged and turn into a null result.
			Helper.logEx(e)
			result = null
		} finally {
			// detachFd invalidates the descriptor that the stream shares, so the stream is closed first.
			try {
				fis.close()
			} catch (e: IOException) {
				e.printStackTrace()
			}
			pfd.detachFd()
			try {
				pfd.close()
			} catch (e: IOException) {
				e.printStackTrace()
			}
		}

		return result
	}

	override fun onPostExecuteOnUI(mResult: RecordVideoBase?) {
		cancelNotification()
		// Sent after the move ends, whether it succeeded or not.
		startScreenRecorderService("us.drabevan.screen.service.ScreenRecorderService.ACTION_SHOW_NOTIFICATION_WITH_AUDIO")

		if (isExist) {
			RaiseMessage.fileWithTheSameNameExistDialog(context)
		}
	}
}
