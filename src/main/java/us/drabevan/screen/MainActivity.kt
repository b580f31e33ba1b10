/*
 * Runs the main screen of a screen recorder: a list of recorded videos, shown through
 * ScreenAdapter, and a set of floating buttons that start, pause and stop recording. It talks to
 * ScreenRecorderService through broadcasts limited to this package and gets status back through a
 * receiver that onCreate registers and onDestroy unregisters. Global recording state (recording,
 * paused, counting, busy, floating inited) lives in the Singleton; isInit and isActive gate what
 * this activity does. onCreate either hands off to the wizard or inflates the views and posts
 * initAll, which reads calibration settings on a worker thread, sets isInit and calls onResume
 * again to build the list and query the status. When the service is not running, an action goes
 * through screen-capture consent first: it waits in startRecordingServiceAction until
 * screenCaptureLauncher returns the consent data.
 */
package us.drabevan.screen

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.res.Configuration
import android.media.MediaScannerConnection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager

import com.zipoapps.permissions.PermissionRequester

import java.io.File
import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.ActivityCallbacks
import androidx.activity.OnBackPressedCallback
import androidx.documentfile.provider.DocumentFile
import unnamed.ErrorReporter
import unnamed.PermissionUtils
import unnamed.RelaunchResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import us.drabevan.screen.activityResult.ResultLauncherHandlerKtx
import us.drabevan.screen.coroutineTasks.DeleteVideosCoroutineTask
import us.drabevan.screen.coroutineTasks.MoveVideoToInternalStorageTask
import us.drabevan.screen.databinding.ActivityMainBinding
import us.drabevan.screen.dialog.MaterialDialogDelegate
import us.drabevan.screen.helpers.DialogHelper
import us.drabevan.screen.helpers.Helper
import us.drabevan.screen.helpers.NotificationHelper
import us.drabevan.screen.helpers.PreferenceHelper
import us.drabevan.screen.helpers.SdkHelper
import us.drabevan.screen.helpers.Toasts
import us.drabevan.screen.helpers.VideoWithRecoverableSecurity
import us.drabevan.screen.models.RecordVideoBase
import us.drabevan.screen.repository.RepositoryService
import us.drabevan.screen.repository.RepositoryServiceBuilder
import us.drabevan.screen.service.FloatingViewService
import us.drabevan.screen.service.ScreenRecorderService
import us.drabevan.screen.utils.PhUtils

class MainActivity : SimpleMainActivity(), ScreenAdapter.OnMultiItemSelectedListener,
    ScreenAdapter.OnActionListener,
    ICanHandleDialogActivity,
    ActivityCallbacks {
    val materialDialogDelegate = MaterialDialogDelegate(this)
    /**
     * Parent job of scope; onDestroy cancels it, which also cancels every coroutine still running
     * in scope.
     */
    private val job = Job()
    /**
     * Main-thread scope used for loading the video list and the full data of each video.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * Forwards only non-null intents; only the actions listed in intentFilter reach it.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                handleBroadcastEvent(intent)
            }
        }
    }
    /**
     * Enabled from the start. When PhUtils.onMainActivityBackPressed returns true, the callback
     * disables itself before dispatching again, so the second dispatch skips it and the default
     * back handling runs; if it stayed enabled, the dispatch would come straight back here. It is
     * never enabled again after that.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (blockBackButton) return
                if (PhUtils.onMainActivityBackPressed(this@MainActivity)) {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        }
    /** While true, back presses are ignored, as while the rating dialog is open. */
    var blockBackButton = false
    /**
     * Assigned in onCreate only after the wizard check passes; on the wizard path it stays
     * uninitialized.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * The please-wait dialog. createDialog builds it, showDialogPleaseWait shows it, and
     * dismissDialogPleaseWait dismisses it and sets it back to null.
     */
    private var mDialog: Dialog? = null
    private var mAlertBuilder: AlertDialog.Builder? = null
    private var queryRecordingStatusWasSendAfterInflated = false
    /**
     * Time in milliseconds of the last status query, used by queryRecordingStatus for a one-second
     * throttle.
     */
    private var mRecordingStatusQueried: Long = 0
    /**
     * Time in milliseconds of the last accepted showNotification call, for its one-second
     * throttle.
     */
    private var mShowNotificationTimestamp: Long = 0
    /**
     * True while the two start buttons and their labels are expanded; updateFabButtons reads it to
     * restore them after an idle update.
     */
    private var fabMainExpanded = false
    /**
     * Gate for onResume. It stays false until initAll's worker step finishes, and is cleared again
     * while the list is rebuilt.
     */
    private var isInit = false
    /**
     * Becomes true 555 ms after onResume; until then updateItemCountLabel does nothing, so the
     * no-records label cannot show during the first load.
     */
    private var isInitialVideoLoadingCompleted = false
    /**
     * True between onStart and onStop; dialogs and floating-button updates happen only while it is
     * set.
     */
    private var isActive = false
    /**
     * True while the load coroutine fills the adapter; NEW_VIDEO_CREATED events that arrive
     * meanwhile are put off by 3000 ms.
     */
    private var isLoadingVideoList = false
    /**
     * Time of the last accepted onNewVideoCreated, for its 500 ms debounce.
     */
    private var mUpdateVideoArrayAdapterTimestamp: Long = 0
    /**
     * Launcher for the intent senders of videos that need user consent; created in onCreate with
     * VideoActionResultHandler.
     */
    private var mResultLauncherHandlerKtx: ResultLauncherHandlerKtx<IntentSenderRequest, ActivityResult>? =
        null
    /**
     * Null until addVideoToActionFromUser first runs; checkIfNeedActionFromUser always requests
     * its last entry.
     */
    var listVideoNeedToActionFromUser: MutableList<VideoWithRecoverableSecurity>? = null
    /**
     * Second launcher, used only by requestIntentSender; its results go to
     * RenamedVideoResultLogger.
     */
    private var mResultLauncherRenameHandlerKtx: ResultLauncherHandlerKtx<IntentSenderRequest, ActivityResult>? =
        null
    lateinit var repository: RepositoryService
    private var observeBilling = false

    /**
     * Read by stopVariant: only when this is true, and the show-touches preference is on, on API
     * 22 or lower, is the system show_touches value reset to 0.
     */
    var mSystemSettingsShowTouchesWasDisabled = false
    /**
     * Replaced on each loadVideosCoroutinesTask. While it is null, onResume rebuilds the list, and
     * scanAndAddPath returns at once.
     */
    var mScreenAdapter: ScreenAdapter? = null
    /**
     * Created in initAll. onResume reaches showToolTips only after isInit is true, which initAll
     * sets after creating it.
     */
    private var tooltipManager: TooltipManager? = null
    /**
     * Captured in onCreateOptionsMenu; both toolbar state methods dereference it with !!.
     */
    private var menu: Menu? = null
    /**
     * Lets onMultiItemSelected switch toolbar modes only on a change instead of on every selection
     * update.
     */
    private var isToolbarInDefaultState = true

    private lateinit var notificationPermissionRequester: PermissionRequester

    /**
     * Registered while the activity is being constructed, as the Activity Result API requires
     * registration before the activity is started. On RESULT_OK, the pending action and the
     * consent data start the recorder service, and the pending action is cleared only in that
     * case; a later startScreenRecorderService call overwrites it anyway.
     */
    private val screenCaptureLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            val action = startRecordingServiceAction
            if (action != null) {
                val recIntent = result.data
                if (recIntent != null) {
                    startRecorderService(action, recIntent)
                }
            }
            startRecordingServiceAction = null
        }
    }
    /**
     * Action waiting for screen-capture consent, set by startScreenRecorderService just before it
     * launches the consent screen.
     */
    private var startRecordingServiceAction: String? = null

    /**
     * Passes forceLocal true, so the cancel action is always sent as a broadcast and never opens
     * the screen-capture consent screen.
     */
    private fun cancelNotification() {
        startScreenRecorderService(
            "us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT",
            true
        )
    }

    /**
     * Does nothing without an action bar. Shows settings, hides delete and removes the up button,
     * undoing changeToolbarToRemoveState.
     */
    private fun changeToolbarToDefaultState() {
        val actionBar = supportActionBar ?: return
        menu!!.findItem(R.id.action_settings).isVisible = true
        menu!!.findItem(R.id.action_delete).isVisible = false
        actionBar.setDisplayHomeAsUpEnabled(false)
        actionBar.setTitle(R.string.app_name)
        isToolbarInDefaultState = true
    }

    /**
     * Selection mode: delete replaces settings, and the up button uses the clear icon; a tap on it
     * reaches android.R.id.home in onOptionsItemSelected.
     */
    private fun changeToolbarToRemoveState() {
        val actionBar = supportActionBar ?: return
        menu!!.findItem(R.id.action_settings).isVisible = false
        menu!!.findItem(R.id.action_delete).isVisible = true
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeAsUpIndicator(R.drawable.action_clear)
        isToolbarInDefaultState = false
    }

    /**
     * @return true if tutorial tooltips was not shown yet
     */
    private fun checkIfNeedShowToolTips(): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            ?: return false
        // showToolTips writes this key as true, so the tour is offered only until it has started
        // once.
        return !preferences.getBoolean(
            getString(R.string.settings_key_tooltip_record_buttons_is_shown),
            false
        )
    }

    /**
     * On API 34 and up, asks for RECORD_AUDIO and FOREGROUND_SERVICE_MEDIA_PROJECTION, otherwise
     * for RECORD_AUDIO and WRITE_EXTERNAL_STORAGE. The callback given to requestAppPermission
     * invokes onGranted; with null, as onResume passes, it only asks.
     */
    private fun checkPermissions(onGranted: (() -> Unit)? = null) {
        val permissions: Array<String>
        if (SdkHelper.isGreaterOrEquals34) {
            permissions = arrayOf(
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION
            )
            requestAppPermission(permissions, true) {
                onGranted?.invoke()
            }
        } else {
            permissions = arrayOf(
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            requestAppPermission(permissions, false) {
                onGranted?.invoke()
            }
        }
    }

    /**
     * Reverse of expandFabs: hides both start buttons and labels with their animation and puts the
     * webcam icon back on the main button.
     */
    private fun collapseFabs() {
        binding.tvLabelWithSound.visibility = View.GONE
        binding.fabStartRecordSoundOn.hide()
        binding.tvLabelWithoutSound.visibility = View.GONE
        binding.fabStartRecordSoundOff.hide()
        binding.fabMain.setImageResource(R.drawable.ic_webcam)
        fabMainExpanded = false
    }

    /**
     * Builds a non-cancelable dialog from the progress layout and stores it through the setters;
     * it does not show it.
     */
    private fun createDialog() {
        val alertBuilder = AlertDialog.Builder(this)
        setMAlertBuilder(alertBuilder)
        alertBuilder.setCancelable(false)
        alertBuilder.setView(R.layout.progress_pleasewait)
        setMDialog(alertBuilder.create())
    }

    /**
     * Runs only on API 22 or lower. A show_touches value of 1 is written back to 0, any other
     * value is left, and a missing setting is only printed.
     */
    private fun disableTouchesAfterDestroy() {
        if (SdkHelper.isLessOrEquals22) {
            try {
                val res = Settings.System.getInt(contentResolver, "show_touches")
                if (res == 1) {
                    Settings.System.putInt(contentResolver, "show_touches", 0)
                }
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Any exception from dismiss is logged. Both references are cleared whether or not the dialog
     * was showing, so the next showDialogPleaseWait builds a new one.
     */
    private fun dismissDialogPleaseWait() {
        if (getMDialog() != null && getMDialog()!!.isShowing) {
            try {
                getMDialog()!!.dismiss()
            } catch (ex: Exception) {
                Helper.logEx(ex)
            }
        }
        setMDialog(null)
        setMAlertBuilder(null)
    }

    /**
     * Shows both start buttons with their labels and turns the main button into a close icon, so
     * the next tap collapses them.
     */
    private fun expandFabs() {
        binding.tvLabelWithSound.visibility = View.VISIBLE
        binding.fabStartRecordSoundOn.show()
        binding.tvLabelWithoutSound.visibility = View.VISIBLE
        binding.fabStartRecordSoundOff.show()
        binding.fabMain.setImageResource(R.drawable.action_clear)
        fabMainExpanded = true
    }

    /**
     * Built anew on each read. An action missing from this filter never reaches
     * handleBroadcastEvent; most of these are handled only when the intent carries the message
     * flag checked there.
     */
    private val intentFilter: IntentFilter
        get() {
            val filter = IntentFilter()
            filter.addAction(SHOW_HAPPY_MOMENT)
            filter.addAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT")
            filter.addAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_QUERY_STATUS_RESULT")
            filter.addAction("RECORDING_WAS_STOPPED")
            filter.addAction("MOVE_TASK_TO_BACK")
            filter.addAction("NEW_VIDEO_CREATED")
            filter.addAction("HIDE_PLEASE_WAIT_DIALOG")
            filter.addAction("RECREATE_ACTIVITY")
            filter.addAction("NEED_AUDIO_PERMISSION")
            filter.addAction("SHOW_PROGRESS")
            filter.addAction("HIDE_PROGRESS")
            filter.addAction("SHOW_PLEASE_WAIT_DIALOG")
            filter.addAction("CLOSE_APP")
            filter.addAction("UNABLE_TO_RECORD")
            filter.addAction("FILE_REMOVED")
            filter.addAction("FILE_WITH_THE_SAME_NAME_EXIST")
            filter.addAction("ERROR_MESSAGE")
            return filter
        }

    /**
     * Intents whose IS_MESSAGE_EVENT extra is true go to handleMessageEvent. Otherwise only three
     * actions are handled, and any other action, or a null one, is ignored.
     */
    private fun handleBroadcastEvent(intent: Intent?) {
        val flag = intent!!.extras != null &&
                intent.extras!!.getBoolean("IS_MESSAGE_EVENT", false)
        if (flag) {
            handleMessageEvent(intent)
            return
        }

        val action = intent.action ?: return
        Helper.logD("MainActivity handleBroadcastEvent action=$action")
        when (action) {
            SHOW_HAPPY_MOMENT -> {
                PhUtils.onHappyMoment(this, 1000)
            }

            "us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT" -> {
                // While the countdown runs, recording is stopped and the activity finishes; the
                // busy check below still runs after that.
                if (Singleton.getInstance().isCounting()) {
                    stop()
                    finish()
                }
                // When not busy, the cancel action also goes to the floating widget service, the
                // notification is cancelled and the task removed; when busy, only a toast is
                // shown.
                if (!Singleton.getInstance().isBusy()) {
                    if (Singleton.getInstance().isFloatingInited()) {
                        Singleton.getInstance().setFloatingButtonInited(false)
                    }
                    startFloatingWidgetService("us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT")
                    cancelNotification()
                    finishAndRemoveTask()
                } else {
                    Toasts.showShort(this, R.string.wait_the_last_operation)
                }
            }

            "us.drabevan.screen.service.ScreenRecorderService.ACTION_QUERY_STATUS_RESULT" -> {
                // Reply to the ACTION_QUERY_STATUS sent by queryRecordingStatus. Missing extras
                // read as false, and isRecordingComplete is false, so an idle reply can bring the
                // notification back.
                updateRecording(
                    intent.getBooleanExtra("us.drabevan.screen.service.ScreenRecorderService.EXTRA_QUERY_RESULT_RECORDING", false),
                    intent.getBooleanExtra("us.drabevan.screen.service.ScreenRecorderService.EXTRA_QUERY_RESULT_PAUSING", false),
                    intent.getBooleanExtra("us.drabevan.screen.service.ScreenRecorderService.EXTRA_QUERY_RESULT_COUNTING", false),
                    intent.getBooleanExtra("us.drabevan.screen.service.ScreenRecorderService.EXTRA_DID_NOT_WORK_OUT", false),
                    false
                )
            }
        }
    }

    /**
     * onReceive of a receiver registered without a handler runs on the main thread, so the
     * runOnUiThread blocks here run at once.
     */
    private fun handleMessageEvent(intent: Intent) {
        // A missing action becomes an empty string, which matches no branch.
        val action = intent.action ?: ""
        when (action) {
            "HIDE_PROGRESS" -> {
                dismissDialogPleaseWait()
            }

            "MOVE_TASK_TO_BACK" -> {
                // Acts only while the activity is started; anything thrown while dismissing or
                // moving the task is logged.
                if (isActive) {
                    runOnUiThread {
                        try {
                            dismissDialogPleaseWait()
                            moveTaskToBack(false)
                        } catch (e: Throwable) {
                            Helper.logEx(this, e)
                        }
                    }
                }
            }

            "NEW_VIDEO_CREATED" -> {
                // VIDEO_URI is sent as a string and parsed here; VIDEO_PATH is the file path used
                // before API 29. While the list is still loading, the add waits 3000 ms instead,
                // and the delayed call first checks that the activity is still alive.
                runOnUiThread { dismissDialogPleaseWait() }
                val filePath = intent.extras?.getString("VIDEO_URI")
                val videoUri = if (filePath != null) Uri.parse(filePath) else null
                val outputFilePath =
                    if (intent.extras != null) intent.extras!!.getString("VIDEO_PATH") else null
                if (isLoadingVideoList) {
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            if (!isFinishing && !isDestroyed) {
                                onNewVideoCreated(videoUri, outputFilePath)
                            }
                        }, 3000
                    )
                } else {
                    onNewVideoCreated(videoUri, outputFilePath)
                }
            }

            "RECORDING_WAS_STOPPED" -> {
                runOnUiThread { Toasts.showShort(this, R.string.recording_was_stopped) }
            }

            "SHOW_PROGRESS" -> {
                showDialogPleaseWait()
            }

            "HIDE_PLEASE_WAIT_DIALOG" -> {
                runOnUiThread { dismissDialogPleaseWait() }
            }

            "RECREATE_ACTIVITY" -> {
                // Adapter and layout manager are detached from the list before recreate.
                binding.screenRecyclerView.adapter = null
                binding.screenRecyclerView.layoutManager = null
                recreate()
            }

            "NEED_AUDIO_PERMISSION" -> if (!hasRecordAudioPermission()) {
                requestAppPermission(
                    arrayOf(android.Manifest.permission.RECORD_AUDIO),
                    true
                ) {
                    prepareStartRecording(true)
                }
            }

            "SHOW_PLEASE_WAIT_DIALOG" -> {
                runOnUiThread {
                    // The Singleton flag is cleared as it is used, so this branch and onStart show
                    // the dialog at most once per request.
                    if (Singleton.getInstance().isShowPleaseWaitDialog()) {
                        Singleton.getInstance().setShowPleaseWaitDialog(false)
                        showDialogPleaseWait()
                    }
                }
            }

            "CLOSE_APP" -> runOnUiThread {
                startFloatingWidgetService("us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT")
                cancelNotification()
                finishAndRemoveTask()
            }

            "UNABLE_TO_RECORD" -> runOnUiThread {
                showDialogUnableToRecord()
            }

            "FILE_REMOVED" -> runOnUiThread {
                showSimpleAlertDialogOk(getString(R.string.file_removed))
            }

            "ERROR_MESSAGE" -> runOnUiThread {
                Toasts.showShort(this, action)
            }

            "FILE_WITH_THE_SAME_NAME_EXIST" -> runOnUiThread {
                showSimpleAlertDialogOk(getString(R.string.file_with_the_same_name_already_exists))
            }
        }
    }

    /**
     * Idle layout: only the main button stays visible. The start buttons are hidden even when
     * expanded; updateFabButtons shows them again if fabMainExpanded is set.
     */
    private fun hideRecordingFabs() {
        binding.fabPauseResumeRecording.visibility = View.GONE
        binding.fabStopRecording.visibility = View.GONE
        binding.tvLabelWithSound.visibility = View.GONE
        binding.fabStartRecordSoundOn.visibility = View.GONE
        binding.tvLabelWithoutSound.visibility = View.GONE
        binding.fabStartRecordSoundOff.visibility = View.GONE
        binding.fabMain.visibility = View.VISIBLE
    }

    /**
     * Posted from onCreate to run after the first layout pass. The first framework onResume
     * returns early while isInit is false, so the UI-thread step at the end calls onResume itself
     * to finish start-up.
     */
    private fun initAll() {
        Helper.logD("initAll called")
        isInit = false
        tooltipManager = TooltipManager()
        val actionBar = supportActionBar
        actionBar?.setTitle(getString(R.string.app_name))

        Thread {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
            setOrientation()
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            if (preferences != null) {
                // Default 0 means not calibrated; in that case the native-recording flag is not
                // read and keeps its current value.
                Constants.CALIBRATED_VERSION = preferences.getInt("isCalibratedOnVer", 0)
                if (Constants.CALIBRATED_VERSION > 0) {
                    Constants.IS_NATIVE_METHOD_RECORDING = preferences.getBoolean("isNativeType", false)
                }
            }
            // Sets isInit only if the activity is still alive, so a finishing activity never
            // builds its list.
            runOnUiThread {
                if (!isFinishing && !isDestroyed) {
                    isInit = true
                    onResume()
                }
            }
        }.start()
    }

    /**
     * Configures the requester with the POST_NOTIFICATIONS permission string, a short toast, and
     * the two dialog objects, then stores it for requestNotificationPermission.
     */
    private fun initPermissionRequester() {
        val requester = PermissionRequester(this)
        requester.e = android.Manifest.permission.POST_NOTIFICATIONS
        requester.f = {
            Toast.makeText(
                this,
                R.string.notification_permission_denied_message,
                Toast.LENGTH_SHORT
            )
                .show()
        }
        requester.g = PermissionRationaleDialog
        requester.h = PermissionRetryDialog
        notificationPermissionRequester = requester
    }

    /**
     * If setting the layout manager throws, the error is logged and the videos are not loaded. An
     * old adapter is emptied before loadVideosCoroutinesTask replaces it.
     */
    private fun initRecyclerView() {
        recyclerEndCreated = false
        try {
            binding.screenRecyclerView.layoutManager =
                WrapContentLinearLayoutManager(this)
        } catch (e: Throwable) {
            Helper.logEx(this, e)
            return
        }

        if (mScreenAdapter != null) {
            mScreenAdapter!!.clear()
            mScreenAdapter!!.notifyDataSetChanged()
        }
        loadVideosCoroutinesTask()
    }

    /**
     * The new adapter is attached empty at once, and its loading callback drives pbMain. isInit is
     * set here, so the onResume paths that clear it before rebuilding the list end in the
     * initialized state.
     */
    private fun loadVideosCoroutinesTask() {
        mScreenAdapter = null
        binding.screenRecyclerView.adapter = null
        val adapter = ScreenAdapter(
            this
        ) { isLoading: Boolean ->
            binding.pbMain.visibility = if (isLoading) View.VISIBLE else View.GONE
        }
        mScreenAdapter = adapter
        adapter.setMultiItemSelectedListener(this)
        adapter.setActionListener(this)
        binding.screenRecyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
        isInit = true

        // Dispatchers.Main dispatches rather than running inline, so this body runs after the call
        // to updateItemCountLabel below has already returned.
        scope.launch {
            isLoadingVideoList = true
            val recordVideos = mutableListOf<RecordVideoBase>()
            collectVideos(recordVideos)

            // Each video's full data loads in its own coroutine while the list shows the basic
            // entries right away.
            CoroutineScope(Dispatchers.Main).launch {
                for (recordVideo in recordVideos) {
                    launchLoadFullVideoData(recordVideo)
                }
            }
            for (recordVideo in recordVideos) {
                mScreenAdapter?.addVideo(recordVideo)
            }
            mScreenAdapter?.notifyDataSetChanged()
            updateNoRecordsVisibility(recordVideos)
            isLoadingVideoList = false
        }
        updateItemCountLabel()
    }

    /**
     * Each call starts its own coroutine in scope, so it is cancelled with the job in onDestroy.
     */
    fun launchLoadFullVideoData(recordVideo: RecordVideoBase) {
        scope.launch {
            loadFullVideoData(recordVideo)
        }
    }

    // Click handlers of the recording buttons
    private fun onStartRecordSoundOnClick(view: View) {
        // The instance is passed as the onGranted callback, so recording is prepared only after
        // the permission request completes.
        checkPermissions(PrepareRecordingWithAudio(this))
    }

    private fun onStartRecordSoundOffClick(view: View) {
        checkPermissions(PrepareRecordingWithoutAudio(this))
    }

    private fun onMainFabClick(view: View) {
        if (!fabMainExpanded) {
            expandFabs()
        } else {
            collapseFabs()
        }
    }

    /**
     * stopVariant works asynchronously; the buttons switch to the idle layout at once, without
     * waiting for a status reply.
     */
    private fun onStopRecordingClick(view: View) {
        stopVariant()
        binding.fabPauseResumeRecording.visibility = View.GONE
        binding.fabStopRecording.visibility = View.GONE
        binding.fabMain.visibility = View.VISIBLE
    }

    /**
     * The icon shows what the next tap will do: after resuming it shows pause, and before pausing
     * it shows play.
     */
    private fun onPauseResumeRecordingClick(view: View) {
        if (Singleton.getInstance().isPaused()) {
            resumeRecording()
            binding.fabPauseResumeRecording.setImageResource(R.drawable.ic_pause_white_24dp)
        } else {
            binding.fabPauseResumeRecording.setImageResource(R.drawable.ic_play_arrow_white_24dp)
            pauseRecording()
        }
    }

    /**
     * 500 ms debounce, so duplicate broadcasts for one file add it once. For example, with the
     * last accepted call at 1000 ms, a call at 1400 ms returns because 1500 > 1400, while a call
     * at 1600 ms goes on.
     */
    private fun onNewVideoCreated(videoUri: Uri?, outputFilePath: String?) {
        if (mUpdateVideoArrayAdapterTimestamp + 500 > System.currentTimeMillis()) {
            return
        }
        mUpdateVideoArrayAdapterTimestamp = System.currentTimeMillis()
        Helper.logI("onNewVideoCreated")
        // From API 29 on, and whenever a URI is given, the URI is used. A document URI is added
        // only if its DocumentFile exists; any other URI is added directly.
        if (SdkHelper.isGreaterOrEquals29 || videoUri != null) {
            Helper.logI("videoUri is NOT NULL $videoUri")
            if (DocumentsContract.isDocumentUri(this, videoUri)) {
                val documentFile = DocumentFile.fromSingleUri(this, videoUri!!)
                if (documentFile!!.exists()) {
                    mScreenAdapter?.addUri(videoUri)
                } else {
                    Helper.logW("DocumentFile does not exist")
                }
            } else {
                mScreenAdapter?.addUri(videoUri)
            }
            // isRecordingComplete true keeps updateRecording from showing the notification right
            // after a recording finishes.
            if (!Singleton.getInstance().isRecording()) {
                updateRecording(false, false, false, false, true)
            }
        } else {
            // Without a path in the intent, the output file is read from settings asynchronously;
            // a value that is not a String, or is empty, is logged and nothing is added.
            if (TextUtils.isEmpty(outputFilePath)) {
                Helper.logI("Trying to get settings_key_output_file for new video")
                PreferenceHelper.get(
                    this,
                    R.string.settings_key_output_file,
                    "",
                    object : PostExecuteListener() {
                        override fun onSharedPreferencesGet(_result: Any?) {
                            if (!Helper.instanceOf(_result, String::class.java)) {
                                Helper.logW("MainActivity.onNewVideoCreated settings_key_output_file is not String")
                                return
                            }
                            val path = _result as String
                            if (!TextUtils.isEmpty(path)) {
                                scanAndAddPath(path)
                            } else {
                                Helper.logW("MainActivity.onNewVideoCreated path is empty")
                            }
                        }
                    },
                    1
                )
            } else {
                scanAndAddPath(outputFilePath!!)
            }
            if (!Singleton.getInstance().isRecording()) {
                updateRecording(false, false, false, false, true)
            }
        }
    }

    private fun pauseRecording() {
        // Preferences are read asynchronously, and the pause continues in PauseRecordingListener.
        PreferenceHelper.preferences(this, PauseRecordingListener(this))
    }

    /**
     * Ignored during the countdown, and refused with a toast while busy. The start buttons stay
     * disabled until showDialoguesBeforeRecording or startRecording enables them again.
     */
    fun prepareStartRecording(mWithAudio: Boolean) {
        if (Singleton.getInstance().isCounting()) {
            return
        }
        if (Singleton.getInstance().isBusy()) {
            Toasts.showShort(this, R.string.wait_the_last_operation)
            return
        }
        setRecordButtonStatus(false)
        val defaultStorage = PreferenceHelper.getInstance(this).getDefaultStorage()
        PreferenceHelper.preferences(this, PrepareStartRecordingListener(defaultStorage, this, mWithAudio))
    }

    private fun queryRecordingStatus() {
        // One-second throttle. For example, a query at 5000 ms blocks any call until 6000 ms. The
        // action is sent with forceLocal true, so a status query never opens the consent screen.
        if (mRecordingStatusQueried + 1000 > System.currentTimeMillis()) {
            return
        }
        mRecordingStatusQueried = System.currentTimeMillis()

        PreferenceHelper.preferences(this, object : PostExecuteListener() {
            override fun onGetRecordingPreferences(preferences: RecordingPreferences?) {
                if (preferences == null) {
                    Helper.logW("MainActivity.queryRecordingStatus preferences is null")
                    return
                }
                if (isFinishing || isDestroyed) {
                    return
                }
                startScreenRecorderService(
                    "us.drabevan.screen.service.ScreenRecorderService.ACTION_QUERY_STATUS",
                    true
                )
            }
        })
    }

    /**
     * Only on API 33 and up, and only when the permission is not already held; onRelaunchComplete
     * calls this.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            && !PermissionUtils.hasPermission(
                notificationPermissionRequester.c,
                notificationPermissionRequester.e
            )
        ) {
            notificationPermissionRequester.b()
        }
    }

    private fun resumeRecording() {
        PreferenceHelper.preferences(this, ResumeRecordingListener(this))
    }

    /**
     * Scans path and adds it to the video list
     *
     * @param path - path to video file
     */
    private fun scanAndAddPath(path: String) {
        if (mScreenAdapter == null) {
            return
        }
        // The scanner's reported path, not the input, is added to the adapter.
        MediaScannerConnection.scanFile(this, arrayOf(path), null) { scannedPath, _ ->
            mScreenAdapter!!.addPath(scannedPath)
        }
    }

    /**
     * Rotation values 1 and 3 (90 and 270 degrees) give landscape, and 0 and 2 give portrait. For
     * example, rotation 3 stores ORIENTATION_LANDSCAPE. It runs on worker threads from initAll and
     * onConfigurationChanged, and errors are logged.
     */
    private fun setOrientation() {
        try {
            val display = Helper.getDisplay(this) ?: return
            val rotation = display.rotation
            if (rotation == 1 || rotation == 3) {
                Singleton.getInstance().currentOrientation = Configuration.ORIENTATION_LANDSCAPE
            }
            if (rotation == 0 || rotation == 2) {
                Singleton.getInstance().currentOrientation = Configuration.ORIENTATION_PORTRAIT
            }
        } catch (ex: Throwable) {
            Helper.logEx(this, ex)
        }
    }

    /**
     * Enables or disables both start buttons together, so a second start cannot begin while one is
     * being prepared.
     */
    fun setRecordButtonStatus(enable: Boolean) {
        binding.fabStartRecordSoundOn.isEnabled = enable
        binding.fabStartRecordSoundOff.isEnabled = enable
    }

    /**
     * Always builds a fresh dialog, dismissing any old one first, and shows it only while the
     * activity is alive. The message view is looked up after show, when the dialog content exists.
     */
    private fun showDialogPleaseWait() {
        runOnUiThread {
            if (mDialog == null) {
                createDialog()
            } else {
                dismissDialogPleaseWait()
                createDialog()
            }
            if (!isFinishing && !isDestroyed) {
                try {
                    val dialog = mDialog
                    if (dialog != null) {
                        dialog.show()
                        dialog.findViewById<TextView>(R.id.simple_dialog_message)!!
                            .setText(R.string.please_wait)
                    }
                } catch (ex: Exception) {
                    Helper.logEx(ex)
                }
            }
        }
    }

    /**
     * Only while started. The buttons are refreshed from the Singleton so they match the real
     * state after the failure.
     */
    private fun showDialogUnableToRecord() {
        if (isActive) {
            showSimpleAlertDialogOk(
                getString(R.string.alert_unable_to_record)
            )
            updateFabButtons(
                Singleton.getInstance().isRecording(),
                Singleton.getInstance().isPaused(),
                Singleton.getInstance().isCounting(),
                true
            )
        }
    }

    /**
     * Shows dialogs before each recording.
     *
     * @param mWithAudio boolean
     */
    fun showDialoguesBeforeRecording(mWithAudio: Boolean) {
        // The buttons are enabled again right after the preference read is queued, before its
        // listener runs.
        PreferenceHelper.preferences(this, ShowDialoguesBeforeRecordingListener(this, mWithAudio))
        setRecordButtonStatus(true)
    }

    /**
     * Show floating button if it is needed
     */
    private fun showFloatingButton() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Each check must pass in turn: setting on, write permission, Singleton allows settings
        // changes, floating button not yet running, API 23 or up. Without overlay permission a
        // settings dialog opens instead. The inited flag is set before startService, so later
        // resumes do not start the service again, even if startService throws.
        if (preferences.getBoolean(
                getString(R.string.settings_key_show_floating_button),
                false
            )
        ) {
            if (!hasWritePermission()) {
                return
            }
            if (!Singleton.getInstance().canChangeSettings()) {
                return
            }
            if (!Singleton.getInstance().isFloatingInited() && SdkHelper.isGreaterOrEquals23) {
                if (!Settings.canDrawOverlays(applicationContext)) {
                    DialogHelper.showSettingsDialog(
                        this,
                        R.string.settings_key_show_floating_button,
                        PostExecuteListener()
                    )
                } else {
                    if (!MyApplication.isForeground) {
                        return
                    }
                    if (!Singleton.getInstance()
                            .isFloatingInited() && Settings.canDrawOverlays(this@MainActivity)
                    ) {
                        Singleton.getInstance().setFloatingButtonInited(true)
                        try {
                            startService(
                                Intent(this, FloatingViewService::class.java)
                                    .setAction("ACTION_INIT")
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Show notification
     */
    fun showNotification() {
        if (!hasWritePermission()) {
            return
        }
        // Skipped during the countdown and throttled to once per second. forceLocal is false, so
        // if the service is not running, this goes through the screen-capture consent flow.
        if (!Singleton.getInstance().isCounting()) {
            val currentTimestamp = System.currentTimeMillis()
            if (mShowNotificationTimestamp + 1000 > currentTimestamp) {
                return
            }
            mShowNotificationTimestamp = System.currentTimeMillis()
            PreferenceHelper.preferences(this, object : PostExecuteListener() {
                override fun onGetRecordingPreferences(preferences: RecordingPreferences?) {
                    if (preferences == null) {
                        Helper.logW("MainActivity.showNotification preferences is null")
                        return
                    }
                    startScreenRecorderService(
                        "us.drabevan.screen.service.ScreenRecorderService.ACTION_SHOW_NOTIFICATION_WITH_AUDIO",
                        false
                    )
                }
            })
        }
    }

    /**
     * Show recording buttons in fab
     */
    private fun showRecordingFabs() {
        if (SdkHelper.isGreaterOrEquals24) {
            //hide pause for api < 24
            if (Singleton.getInstance().isPaused()) {
                binding.fabPauseResumeRecording
                    .setImageResource(R.drawable.ic_play_arrow_white_24dp)
            } else {
                binding.fabPauseResumeRecording
                    .setImageResource(R.drawable.ic_pause_white_24dp)
            }
            binding.fabPauseResumeRecording.visibility = View.VISIBLE
        }
        // The main button is hidden and reset, and fabMainExpanded cleared, so after the recording
        // stops the start buttons come back collapsed.
        binding.fabStopRecording.visibility = View.VISIBLE
        fabMainExpanded = false
        binding.fabMain.visibility = View.GONE
        binding.fabMain.setImageResource(R.drawable.ic_webcam)
        binding.fabStartRecordSoundOn.visibility = View.GONE
        binding.tvLabelWithSound.visibility = View.GONE
        binding.fabStartRecordSoundOff.visibility = View.GONE
        binding.tvLabelWithoutSound.visibility = View.GONE
    }

    /**
     * Shows tooltips
     */
    fun showToolTips() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        if (preferences != null) {
            // The shown flag is saved before any tooltip appears, so the tour is not offered again
            // even if it is left halfway.
            val editor = preferences.edit()
            editor?.putBoolean(
                getString(R.string.settings_key_tooltip_record_buttons_is_shown),
                true
            )?.apply()
        }

        val view = findViewById<View>(R.id.action_settings)
        // The settings tooltip needs the menu item view; the floating-view tooltip follows when it
        // is dismissed. showNextToolTip runs even if that view was missing.
        if (view != null) {
            tooltipManager!!.addSimpleTooltip(
                this, view,
                R.string.change_the_settings,
                Gravity.BOTTOM
            ) { showTooltipFloatingView() }
        }
        tooltipManager!!.showNextToolTip()
    }

    /**
     * If the floating button is running, the cancel action is sent to its service first. The two
     * demo containers in this layout are then shown for the tooltip and hidden again when it
     * closes, after which TooltipFloatingViewListener continues.
     */
    private fun showTooltipFloatingView() {
        try {
            if (Singleton.getInstance().isFloatingInited()) {
                startFloatingWidgetService("us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT")
            }
            val view = findViewById<RelativeLayout>(R.id.expanded_container) ?: return
            view.visibility = View.VISIBLE
            val viewFloatingButtonCollapsed = findViewById<RelativeLayout>(R.id.collapsed_container)
            viewFloatingButtonCollapsed?.visibility = View.VISIBLE
            tooltipManager!!.addSimpleTooltip(
                this, view, R.string
                    .record_btn_tooltip, Gravity.BOTTOM
            ) {
                view.visibility = View.GONE
                viewFloatingButtonCollapsed?.visibility = View.GONE
                PreferenceHelper.preferences(
                    this@MainActivity,
                    TooltipFloatingViewListener(this@MainActivity))
            }
            tooltipManager!!.showNextToolTip()
        } catch (ex: Throwable) {
            Helper.logEx(this, ex)
        }
    }

    /**
     * Reads the show-floating-button setting asynchronously and acts only when it is true and the
     * app is in the foreground. On API 23 and up, overlay permission is required, and an
     * IllegalStateException from startService turns the setting off. Below API 23 the service
     * starts directly.
     */
    fun startFloatingWidgetService(action: String) {
        if (!hasWritePermission()) {
            return
        }
        PreferenceHelper.get(
            this, R.string.settings_key_show_floating_button, false, object : PostExecuteListener() {
                override fun onSharedPreferencesGet(_result: Any?) {
                    if (_result as Boolean) {
                        if (!MyApplication.isForeground) {
                            return
                        }
                        if (SdkHelper.isGreaterOrEquals23) {
                            if (Settings.canDrawOverlays(this@MainActivity)) {
                                try {
                                    val startIntent =
                                        Intent(this@MainActivity, FloatingViewService::class.java)
                                    startIntent.action = action
                                    startService(startIntent)
                                } catch (e: IllegalStateException) {
                                    PreferenceHelper.putBoolean(
                                        this@MainActivity,
                                        R.string.settings_key_show_floating_button, false
                                    )
                                }
                            }
                        } else {
                            if (!MyApplication.isForeground) {
                                return
                            }
                            val startIntent =
                                Intent(this@MainActivity, FloatingViewService::class.java)
                            startIntent.action = action
                            startService(startIntent)
                        }
                    }
                }
            }, 1
        )
    }

    /**
     * The consent result travels to the service inside EXTRA_REC_INTENT. If the service cannot be
     * resolved, the unable-to-record dialog shows.
     */
    private fun startRecorderService(action: String, recIntent: Intent) {
        val recorderServiceIntent = Intent(this, ScreenRecorderService::class.java)
        recorderServiceIntent.action = action
        recorderServiceIntent.putExtra(
            "us.drabevan.screen.service.ScreenRecorderService.EXTRA_REC_INTENT",
            recIntent
        )
        if (!Helper.canResolveService(this, recorderServiceIntent)) {
            showDialogUnableToRecord()
            Helper.logW("MA.startScreenRecorderService: cannot resolve service ScreenRecorderService")
            return
        }
        // On API 26 and up the service starts as a foreground service, and on API 34 and up only
        // when hasAllConditionsFor34 holds; otherwise it returns without starting. Exceptions are
        // reported rather than thrown.
        if (SdkHelper.isGreaterOrEquals26) {
            if (SdkHelper.isGreaterOrEquals34 && !hasAllConditionsFor34()
            ) {
                return
            }
            try {
                PhUtils.sendEvent("MA_startRecorderService_startService")
                ContextCompat.startForegroundService(this, recorderServiceIntent)
            } catch (ex: Exception) {
                ErrorReporter.getInstance().recordException(ex)
            }
        } else {
            startService(recorderServiceIntent)
        }
    }

    /**
     * Starts Record session from scratch.
     */
    fun startRecording() {
        // Once permissions are granted, the current orientation is saved before
        // StartRecordingListener runs, so the recording setup reads the orientation of the moment.
        setRecordButtonStatus(true)
        checkPermissions {
            PreferenceHelper.putInt(
                this,
                R.string.settings_key_current_orientation,
                Singleton.getInstance().currentOrientation
            )

            PreferenceHelper.preferences(this, StartRecordingListener(this))
        }
    }

    /**
     * Starts RecordActivity with REC_ACTION
     */
    fun startScreenRecorderLollipop() {
        // The write-permission check applies only while the activity is started; when stopped, it
        // is skipped.
        if (isActive) {
            if (!hasWritePermission()) {
                Toasts.showLong(
                    this,
                    R.string.some_special_permissions_required
                )
                return
            }
        }
        if (Helper.isInBusyState()) {
            return
        }
        // Opens RecordActivity in a fresh, cleared task with no animation, passing the audio
        // choice stored through setMWithAudio.
        val recorderServiceIntent = Intent(this, RecordActivity::class.java)
        recorderServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        recorderServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        recorderServiceIntent.setAction("us.drabevan.screen.REC_ACTION")
        recorderServiceIntent.putExtra("EXTRA_RECORD_WITH_AUDIO", getMWithAudio())
        startActivity(recorderServiceIntent)
    }

    /**
     * Sends an action to [ScreenRecorderService] as a broadcast, or requests screen capture
     * first when the service is not running and the action is not forced to be local.
     *
     * @param action Action String.
     * @param forceLocal send the action as a broadcast even if the service is not running.
     */
    fun startScreenRecorderService(action: String, forceLocal: Boolean = false) {
        val isServiceWorking = isRecordServiceRunning()

        if (isServiceWorking || forceLocal) {
            PhUtils.sendEvent("MA_startScreenRecorderService_local")
            logActionEvent("MA_local_", action)
            // setPackage keeps the broadcast inside this app's package.
            Intent().apply {
                setPackage(packageName)
                setAction(action)
                sendBroadcast(this)
            }
        } else {
            // Stored before launching, so screenCaptureLauncher's callback can pick up the action
            // once consent is granted.
            startRecordingServiceAction = action
            val mediaProjectionManager =
                getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            PhUtils.sendEvent("MA_startScreenRecorderService_request")
            val intent = mediaProjectionManager.createScreenCaptureIntent()
            screenCaptureLauncher.launch(intent)
        }
    }

    /**
     * The Singleton is marked not recording at once, before any status reply arrives.
     */
    private fun stop() {
        startScreenRecorderService("us.drabevan.screen.service.ScreenRecorderService.ACTION_STOP", false)
        Singleton.getInstance().setRecording(false)
    }

    /**
     * After the preferences load, the API 22-and-lower show_touches reset runs if it applies, and
     * then the recording stops; with null preferences nothing stops.
     */
    private fun stopVariant() {
        PreferenceHelper.preferences(this, object : PostExecuteListener() {
            override fun onGetRecordingPreferences(preferences: RecordingPreferences?) {
                if (preferences == null) {
                    Helper.logW("MainActivity.stopVariant preferences is null")
                    return
                }
                if (preferences.isShowTouchesEnabled &&
                    mSystemSettingsShowTouchesWasDisabled && SdkHelper.isLessOrEquals22
                ) {
                    Settings.System.putInt(contentResolver, "show_touches", 0)
                }
                stop()
            }
        })
    }

    /**
     * With none of recording, paused or counting set, the idle layout shows, with the start
     * buttons restored if they were expanded; otherwise the recording layout shows. The changes
     * run on the UI thread.
     */
    private fun updateFabButtons(
        isRecording: Boolean,
        isPaused: Boolean,
        isCounting: Boolean,
        isDidNotWorkOut: Boolean
    ) {
        runOnUiThread {
            if (!isRecording && !isPaused && !isCounting) {
                hideRecordingFabs()
                if (fabMainExpanded) {
                    binding.fabStartRecordSoundOn.visibility = View.VISIBLE
                    binding.tvLabelWithSound.visibility = View.VISIBLE
                    binding.fabStartRecordSoundOff.visibility = View.VISIBLE
                    binding.tvLabelWithoutSound.visibility = View.VISIBLE
                }
            } else {
                showRecordingFabs()
            }
        }
    }

    /**
     * Nothing happens until the 555 ms delay after onResume has passed. The label shows only when
     * itemCount minus 1 is 0: itemCount 1 shows tvNoRecords, while 0 or 5 hides it.
     */
    private fun updateItemCountLabel() {
        if (!isInitialVideoLoadingCompleted) {
            return
        }
        val adapter = mScreenAdapter ?: return
        val emptyAdapter = adapter.itemCount - 1 == 0
        binding.tvNoRecords.visibility = if (emptyAdapter) View.VISIBLE else View.GONE
    }

    /**
     * Synchronized so that concurrent callers cannot create or fill the list twice. Entries
     * already present by equals are skipped, and order is kept.
     */
    @Synchronized
    fun addVideoToActionFromUser(listVideosWithRecoverableSecurity: List<VideoWithRecoverableSecurity>) {
        if (listVideoNeedToActionFromUser == null) {
            listVideoNeedToActionFromUser = mutableListOf()
        }
        listVideosWithRecoverableSecurity.forEach {
            if (!listVideoNeedToActionFromUser!!.contains(it)) {
                listVideoNeedToActionFromUser!!.add(it)
            }
        }
    }

    /**
     * Requests consent only for the last entry in the list; an empty or null list requests
     * nothing.
     */
    fun checkIfNeedActionFromUser() {
        if (listVideoNeedToActionFromUser != null) {
            if (listVideoNeedToActionFromUser!!.isNotEmpty()) {
                mResultLauncherHandlerKtx?.request(
                    IntentSenderRequest.Builder(
                        listVideoNeedToActionFromUser!![listVideoNeedToActionFromUser!!.size - 1].requestAccessIntentSender
                    ).build()
                )
            }
        }
    }

    fun getMAlertBuilder(): AlertDialog.Builder? {
        return mAlertBuilder
    }

    fun setMAlertBuilder(mAlertBuilder: AlertDialog.Builder?) {
        this.mAlertBuilder = mAlertBuilder
    }

    fun getMDialog(): Dialog? {
        return mDialog
    }

    fun setMDialog(mDialog: Dialog?) {
        this.mDialog = mDialog
    }

    /**
     * The task's result holds the videos that need user consent. They are removed from
     * videosToRemove, which is the caller's list, and the rest count as deleted. For example, with
     * 3 videos and 1 in the result, a toast shows, 2 leave the adapter, and consent is requested
     * for 1. Exceptions are reported, and the label is updated in every case.
     */
    fun launchJobDeleteCoroutineTask(videosToRemove: MutableList<RecordVideoBase>) {
        val TAG = "DeleteVideosCoroutineTask"
        launchJob(TAG, object : DeleteVideosCoroutineTask(this, videosToRemove) {
            override fun onPostExecuteOnUI(result: ArrayList<VideoWithRecoverableSecurity>) {
                try {
                    for (video in result) {
                        videosToRemove.remove(video.recordVideo)
                    }
                    if (videosToRemove.isNotEmpty() && mScreenAdapter != null) {
                        Toasts.showShort(
                            this@MainActivity,
                            R.string.video_deleted
                        )
                        for (video in videosToRemove) {
                            mScreenAdapter!!.deleteVideoFromDataSet(video)
                        }
                    }
                    if (result.isNotEmpty()) {
                        addVideoToActionFromUser(result)
                    }

                    checkIfNeedActionFromUser()
                } catch (ex: Exception) {
                    ErrorReporter.getInstance().recordException(ex)
                }
                updateItemCountLabel()
            }
        })
    }

    fun launchJobDeleteCoroutineTask(recordVideo: RecordVideoBase) {
        launchJobDeleteCoroutineTask(mutableListOf(recordVideo))
    }

    /**
     * The fixed tag lets onDestroy find and cancel this task.
     */
    fun launchMoveVideoToInternalStorageTask(moveVideoToInternalStorageTask: MoveVideoToInternalStorageTask) {
        launchJob("MoveVideoToInternalStorageTask", moveVideoToInternalStorageTask)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // update the stored orientation on a background thread
        Thread { setOrientation() }.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered first, because onDestroy unregisters it on every path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(broadcastReceiver, intentFilter, Constants.NOT_EXPORTED_RECEIVER_PERMISSION, null)
        }
        // The main screen needs the wizard to be shown and no longer required; otherwise the
        // wizard opens instead and this activity finishes.
        val preferences = PreferenceHelper.getRecordingPreferences(this)
        if (!preferences.isWizardShown || preferences.isNeedWizardAfterUpdate) {
            startActivity(Intent(this, WizardActivity::class.java))
            finish()
            return
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.fabMain.setOnClickListener(::onMainFabClick)
        binding.fabStartRecordSoundOn.setOnClickListener(::onStartRecordSoundOnClick)
        binding.fabStartRecordSoundOff.setOnClickListener(::onStartRecordSoundOffClick)
        binding.fabStopRecording.setOnClickListener(::onStopRecordingClick)
        binding.fabPauseResumeRecording.setOnClickListener(::onPauseResumeRecordingClick)
        // Bound to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        mResultLauncherHandlerKtx = ResultLauncherHandlerKtx(
            this, ActivityResultContracts.StartIntentSenderForResult(), VideoActionResultHandler(this))
        mResultLauncherRenameHandlerKtx = ResultLauncherHandlerKtx(
            this, ActivityResultContracts.StartIntentSenderForResult(), RenamedVideoResultLogger)
        // Taken from the shared builder instance.
        repository = RepositoryServiceBuilder.INSTANCE.repositoryService
        initPermissionRequester()
        // Queued behind the action bar's menu, which the tooltip tour anchors on.
        window.decorView.post(::initAll)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Stored before inflating, because both toolbar state methods need it.
        this.menu = menu
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The video leaves the selection before the delete task starts, and only after the user
     * confirms.
     */
    override fun onDeleteVideo(video: RecordVideoBase, position: Int) {
        materialDialogDelegate.showSimpleAlertDialogYes(R.string.are_you_sure) {
            val adapter = mScreenAdapter
            if (adapter != null && video != null) {
                adapter.removeSelectedVideo(video)
                launchJobDeleteCoroutineTask(video)
            }
        }
    }

    /**
     * Cancelling the job stops every coroutine in scope. Unregistering matches the registration
     * made first in onCreate, so it is valid on the wizard path too. A running move task is
     * cancelled, notification id 3 is removed, and the show_touches reset runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
        unregisterReceiver(broadcastReceiver)
        if (isJobActiveAndNotCanceled("MoveVideoToInternalStorageTask")) {
            cancelJob("MoveVideoToInternalStorageTask")
        }
        try {
            Helper.logD("Cancel notification")
            NotificationHelper.getNotificationManager(this).cancel(3)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        disableTouchesAfterDestroy()
    }

    /**
     * When neither recording nor paused, the message asks to wait for the last operation;
     * otherwise it asks to stop recording first.
     */
    override fun onLockedFeature() {
        val detailMessage =
            if (!Singleton.getInstance().isRecording() && !Singleton.getInstance()
                    .isPaused()
            ) R.string.wait_the_last_operation else R.string.stop_recording_to_unlock_feature
        materialDialogDelegate.showSimpleAlertDialogOk(getString(detailMessage)) { }
    }

    /**
     * For example, 3 selected switches to remove mode once and sets the title to "3"; 0 selected
     * returns to default mode.
     */
    override fun onMultiItemSelected(selectedItemCount: Int) {
        if (selectedItemCount > 0) {
            if (isToolbarInDefaultState) {
                changeToolbarToRemoveState()
            }
            if (supportActionBar != null) {
                supportActionBar!!.title = "" + selectedItemCount
            }
        } else {
            if (!isToolbarInDefaultState) {
                changeToolbarToDefaultState()
            }
        }
    }

    override fun onMultiListClear() {
        changeToolbarToDefaultState()
    }

    /**
     * android.R.id.home arrives only in remove mode, which enables the up button; it clears the
     * selection. Every branch still returns the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.action_upgrade -> {
                PhUtils.showPremiumOffering(this, "toolbar-upgrade-icon")
            }

            R.id.action_settings -> {
                val intent = Intent(this, ScreenRecorderPreferenceActivity::class.java)
                if (Helper.canResolveActivity(this, intent)) {
                    PhUtils.showInterstitialAdOnNextActivity(this)
                    startActivity(intent)
                } else {
                    Helper.logW("MainActivity.onOptionsItemSelected cannot resolve activity ScreenRecorderPreferenceActivity")
                }
            }

            R.id.action_delete -> {
                if (mScreenAdapter != null) {
                    materialDialogDelegate.showSimpleAlertDialogYes(getString(R.string.remove_all_selected_videos)) {
                        mScreenAdapter!!.removeAllSelectedVideos()
                    }
                }
            }

            android.R.id.home -> {
                mScreenAdapter?.removeSelections()
                changeToolbarToDefaultState()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareAddWatermark(
        message: String,
        videoWithNoWatermark: RecordVideoBase,
        newVideoFile: File,
        pathToSaveWatermarkedFile: String?
    ) {
        // Save adds the watermark through the adapter; Cancel does nothing.
        materialDialogDelegate.showSimpleAlertDialog(
            message,
            null,
            R.string.btn_save,
            {
                val adapter = mScreenAdapter
                if (adapter != null && videoWithNoWatermark != null) {
                    adapter.addWatermarkToRecordVideo(
                        videoWithNoWatermark,
                        newVideoFile,
                        pathToSaveWatermarkedFile
                    )
                }
            },
            R.string.btn_cancel,
            { }
        )
    }

    override fun onPrepareOptionsMenu(menu1: Menu?): Boolean {
        val upgrade = menu1?.findItem(R.id.action_upgrade)
        // Upgrade shows only without an active purchase; the invalidateOptionsMenu call in
        // onResume refreshes it.
        upgrade?.isVisible = PhUtils.hasActivePurchase().not()
        return super.onPrepareOptionsMenu(menu1)
    }

    override fun onRelaunchComplete(result: RelaunchResult) {
        updateItemCountLabel()
        requestNotificationPermission()
    }

    /**
     * Does nothing before initAll completes. If the Singleton asks for the videos to be reread,
     * the list is rebuilt and the method returns early, skipping the status query, tooltips and
     * floating button for this resume. Otherwise it queries the status, offers the tooltips once,
     * builds the list if needed, and refreshes the menu and floating button.
     */
    override fun onResume() {
        super.onResume()
        if (!isInit) {
            return
        }
        if (shouldRecheckPermissions) {
            shouldRecheckPermissions = false
            checkPermissions(null)
        }
        // reloading Recycler View
        if (Singleton.getInstance().hasFlag(Flags.MUST_REREAD_VIDEOS)) {
            Singleton.getInstance().removeFlag(Flags.MUST_REREAD_VIDEOS)
            isInit = false
            initRecyclerView()
            return
        }
        if (isInit) {
            queryRecordingStatus()
        }

        var isNeedShowToolTip = false
        if (checkIfNeedShowToolTips()) {
            isNeedShowToolTip = true
        }

        if (isNeedShowToolTip) {
            showToolTips()
        }

        if (mScreenAdapter == null) {
            isInit = false
            initRecyclerView()
        }
        queryRecordingStatusWasSendAfterInflated = false

        val handler = Handler()
        // After 555 ms the first load is taken as done and the empty label may show; once set, the
        // flag stays true for the activity's life.
        handler.postDelayed(
            {
                isInitialVideoLoadingCompleted = true
                updateItemCountLabel()
            }, 555L
        )
        invalidateOptionsMenu()
        showFloatingButton()
    }

    override fun onStart() {
        super.onStart()
        // isActive is set before the pending please-wait request is shown, so code that checks it
        // sees the activity as started.
        isActive = true
        if (Singleton.getInstance().isShowPleaseWaitDialog()) {
            Singleton.getInstance().setShowPleaseWaitDialog(false)
            showDialogPleaseWait()
        }
    }

    override fun onStop() {
        isActive = false
        // isActive is cleared first, so broadcasts that arrive during and after stopping skip UI
        // work.
        System.gc()
        super.onStop()
    }

    override fun openVideoActivity(uri: Uri?) {
        val startVideoIntent = Intent(this, VideoPlayerActivity::class.java)
        // The URI, which may be null, goes to VideoPlayerActivity under "extra_video_uri".
        startVideoIntent.putExtra("extra_video_uri", uri)
        startActivity(startVideoIntent)
    }

    fun requestIntentSender(intentSender: IntentSender) {
        // Uses the second launcher, so its result is only logged and does not affect the consent
        // list.
        mResultLauncherRenameHandlerKtx?.request(
            IntentSenderRequest.Builder(
                intentSender
            ).build()
        )
    }

    /**
     * Smoothly scroll Recycler View to position 0
     */
    fun scrollRecyclerToTop() {
        runOnUiThread { binding.screenRecyclerView.smoothScrollToPosition(0) }
    }

    override fun showSimpleAlertDialogOk(msg: String) {
        runOnUiThread {
            // The please-wait dialog is dismissed first, so the alert does not appear behind it.
            dismissDialogPleaseWait()
            materialDialogDelegate.showSimpleAlertDialogOk(msg)
        }
    }

    fun startRecordingAfterPrepare(withAudio: Boolean) {
        // Stores the audio choice that startScreenRecorderLollipop later reads through
        // getMWithAudio.
        setMWithAudio(withAudio)
        showDialoguesBeforeRecording(true)
    }

    override fun updateRecording(
        isRecording: Boolean,
        isPaused: Boolean,
        isCounting: Boolean,
        isDidNotWorkOut: Boolean,
        isRecordingComplete: Boolean
    ) {
        // The Singleton is updated even while the activity is stopped, so the state is current
        // when it starts again.
        Singleton.getInstance().setRecording(isRecording)
        Singleton.getInstance().setPaused(isPaused)

        if (!isActive) {
            return
        }
        updateFabButtons(isRecording, isPaused, isCounting, isDidNotWorkOut)
        if (isDidNotWorkOut) {
            showDialogUnableToRecord()
        }
        // The notification returns only when fully idle, not busy, and not reporting a
        // just-finished recording.
        if (!isRecording && !isPaused
            && !Singleton.getInstance().isBusy() && !isCounting && !isRecordingComplete
        ) {
            showNotification()
        }
    }

    companion object {
        /**
         * Broadcast action in intentFilter; it triggers PhUtils.onHappyMoment with 1000.
         */
        @JvmStatic
        val SHOW_HAPPY_MOMENT = "show_happy_moment"

        /** Folder of the recordings on the primary external storage. */
        @JvmField
        val VIDEO_PATH: String = File(android.os.Environment.getExternalStorageDirectory(), Constants.DIR_VIDEOS).absolutePath

        @JvmStatic
        var SHAKE_TO_STOP = false

        @JvmStatic
        var SHOW_FLOATING_BUTTON = false

        @JvmStatic
        var STOP_ON_SCREEN_OFF = false
        /**
         * Reset to false each time initRecyclerView starts a rebuild.
         */
        var recyclerEndCreated = false
    }
}
