/*
 * Runs screen recording as a started Android service: onStartCommand maps each intent action to a
 * countdown, to pause, resume or stop of the muxer, or to the ongoing notification and the overlay
 * window. When a countdown ends, startScreenRecordLollipop builds a MediaProjection, a muxer, and
 * a screen encoder plus an optional audio encoder. Shared state is the static sMuxer guarded by
 * sSync, the Singleton flags for counting, recording and the floater, and instance fields that
 * remember the last notification buttons. After each change, updateStatus broadcasts the current
 * state so receivers and the floating widget service can follow it. onCreate starts shake,
 * rotation and broadcast listeners, and onDestroy releases them.
 */
package us.drabevan.screen.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.serenegiant.media.MediaAudioEncoder;
import com.serenegiant.media.MediaEncoder;
import com.serenegiant.media.MediaMuxerWrapper;
import com.serenegiant.media.MediaScreenEncoder;
import com.serenegiant.utils.BuildCheck;

import java.io.File;
import java.io.IOException;

import us.drabevan.screen.Constants;
import us.drabevan.screen.MainActivity;
import us.drabevan.screen.PostExecuteListener;
import us.drabevan.screen.R;
import us.drabevan.screen.RecordActivity;
import us.drabevan.screen.RecordingPreferences;
import us.drabevan.screen.Singleton;
import us.drabevan.screen.broadcast.ScreenBroadcastReceiver;
import us.drabevan.screen.helpers.CountDownTimerPrecise;
import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.helpers.RaiseMessage;
import us.drabevan.screen.helpers.SdkHelper;
import us.drabevan.screen.utils.FileManager;
import us.drabevan.screen.utils.FileUtils;
import us.drabevan.screen.utils.Resolution;
import us.drabevan.screen.utils.ShakeDetector;

/**
 * Binding is refused, so all control arrives as started intents or as broadcasts that the receiver
 * registered in onCreate catches.
 */
public class ScreenRecorderService extends Service {

    /**
     * Action and most extra names carry this prefix so they cannot collide with other apps'
     * strings; the last three extras below lack it and are plain keys.
     */
    private static final String BASE = "us.drabevan.screen.service.ScreenRecorderService.";
    public static final String ACTION_STOP = BASE + "ACTION_STOP";
    public static final String ACTION_CANCEL_NOTIFICATION_AND_EXIT = BASE + "ACTION_CANCEL_NOTIFICATION_AND_EXIT";
    public static final String ACTION_QUERY_STATUS = BASE + "ACTION_QUERY_STATUS";
    public static final String ACTION_QUERY_STATUS_RESULT = BASE + "ACTION_QUERY_STATUS_RESULT";
    public static final String ACTION_START_WITH_AUDIO = BASE + "ACTION_START_WITH_AUDIO";
    public static final String ACTION_START_WITHOUT_AUDIO = BASE + "ACTION_START_WITHOUT_AUDIO";
    public static final String ACTION_SHOW_NOTIFICATION_WITH_AUDIO = BASE + "ACTION_SHOW_NOTIFICATION_WITH_AUDIO";
    public static final String ACTION_HIDE_FLOATER = BASE + "ACTION_HIDE_FLOATER";
    public static final String ACTION_PAUSE = BASE + "ACTION_PAUSE";
    public static final String ACTION_RESUME = BASE + "ACTION_RESUME";
    public static final String ACTION_SHOW_FLOATER = BASE + "ACTION_SHOW_FLOATER";
    public static final String ACTION_BUSY = BASE + "ACTION_BUSY";
    public static final String EXTRA_RESULT_CODE = BASE + "EXTRA_RESULT_CODE";
    public static final String EXTRA_QUERY_RESULT_PAUSING = BASE + "EXTRA_QUERY_RESULT_PAUSING";
    public static final String EXTRA_QUERY_RESULT_RECORDING = BASE + "EXTRA_QUERY_RESULT_RECORDING";
    public static final String EXTRA_QUERY_RESULT_COUNTING = BASE + "EXTRA_QUERY_RESULT_COUNTING";
    public static final String EXTRA_DID_NOT_WORK_OUT = BASE + "EXTRA_DID_NOT_WORK_OUT";
    public static final String EXTRA_FROM_BROADCAST = "EXTRA_FROM_BROADCAST";
    public static final String EXTRA_RECORD_WITH_AUDIO = "EXTRA_RECORD_WITH_AUDIO";
    public static final String EXTRA_RECORD = "EXTRA_RECORD";
    /**
     * A string resource id doubles as the notification id; notify, startForeground and cancel all
     * pass R.string.app_name, so they address one and the same notification.
     */
    public static final int NOTIFICATION = R.string.app_name;
    private static final String TAG = ScreenRecorderService.class.getSimpleName();
    /**
     * A non-null sMuxer means a recording is set up; updateStatus derives "recording" from it. It
     * is read and written under sSync from several threads.
     */
    private static MediaMuxerWrapper sMuxer;
    private static final Object sSync = new Object();
    private MediaProjectionManager mMediaProjectionManager;
    private NotificationChannel mNotificationChannel;
    private CountDownTimerPrecise mCountDownTimer;
    private ScreenBroadcastReceiver mScreenBroadcastReceiver;
    private MediaPlayer mPlayer;
    /**
     * Set when a start attempt fails; the next updateStatus sends it once as
     * EXTRA_DID_NOT_WORK_OUT and then clears it.
     */
    private boolean mDidNotWorkOut = false;
    private ShakeDetector mShakeDetector;
    private Sensor mAccelerometer;
    /**
     * Starts at 0, the value of Surface.ROTATION_0, so a first reading of ROTATION_0 does not
     * count as a rotation change.
     */
    private int mLastRotation;
    private OrientationEventListener mOrientationEventListener;
    /**
     * These five flags hold the buttons of the last posted notification, so showNotification can
     * skip rebuilding an identical one; because all start false, a first call with all five false
     * returns without posting.
     */
    private boolean mPause;
    private boolean mResume;
    private boolean mStop;
    private boolean mRecordWithAudio;
    private boolean mRecordWithoutAudio;
    /**
     * Reset on every onStartCommand, so the delayed stop runnable in stopScreenRecord sees the
     * value from the most recent command, not necessarily the stop command itself.
     */
    private boolean mFromBroadcast;
    /**
     * Only assigned on the API 29+ path of prepareMuxer; stopScreenRecord uses it to close the
     * descriptor and report the video's Uri, and passes null when it was never made.
     */
    private FileManager mFileManager;

    @Override
    public void onCreate() {
        if (Helper.isDebug()) {
            Log.v("ursdebug", "Service.onCreate");
        }
        super.onCreate();
        // startScreenRecordLollipop dereferences this manager, so recording needs the Lollipop
        // branch to have run.
        if (BuildCheck.isLollipop()) {
            mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        // The channel must exist before showNotification builds an API 26+ notification with its
        // id; its sound is cleared so the frequent notification updates are silent.
        if (SdkHelper.isGreaterOrEquals26) {
            mNotificationChannel = new NotificationChannel(getString(R.string.default_notification_channel_id), getString(R.string.notification_chanel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationChannel.setSound(null, null);
            getNotificationManager().createNotificationChannel(mNotificationChannel);
        }
        // The shake detector and the broadcast receiver are registered on their own threads, so
        // they may not be active yet when the first onStartCommand arrives.
        initOrientationListenter();
        initShakeDetector();
        initScreenBroadcastReceiver();
    }

    private void initScreenBroadcastReceiver() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // Guards against a second registration; the check and the assignment both run on
                // this worker thread.
                if (mScreenBroadcastReceiver != null) {
                    return;
                }
                mScreenBroadcastReceiver = new ScreenBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ScreenRecorderService.ACTION_QUERY_STATUS_RESULT);
                intentFilter.addAction(ScreenRecorderService.ACTION_STOP);
                intentFilter.addAction(ScreenRecorderService.ACTION_PAUSE);
                intentFilter.addAction(ScreenRecorderService.ACTION_RESUME);
                intentFilter.addAction(ScreenRecorderService.ACTION_QUERY_STATUS);
                intentFilter.addAction(ScreenRecorderService.ACTION_SHOW_NOTIFICATION_WITH_AUDIO);
                intentFilter.addAction(ScreenRecorderService.ACTION_BUSY);
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                intentFilter.addAction(Intent.ACTION_USER_PRESENT);
                // On API 33+ the receiver is flagged not exported; before that, senders must hold
                // Constants.NOT_EXPORTED_RECEIVER_PERMISSION for their broadcasts to be delivered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(mScreenBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(mScreenBroadcastReceiver, intentFilter, Constants.NOT_EXPORTED_RECEIVER_PERMISSION, null);
                }
            }
        }).start();
    }

    private void initShakeDetector() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                if (sensorManager == null) {
                    return;
                }
                // getDefaultSensor can return null on devices without an accelerometer; onDestroy
                // checks mAccelerometer before unregistering.
                mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                mShakeDetector = new ShakeDetector();
                mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                    @Override
                    public void onShake(int count) {
                        // Shakes are ignored unless a recording is running, so a shake during the
                        // countdown does nothing.
                        if (!Singleton.getInstance().isInRecordingState()) {
                            return;
                        }
                        if (Helper.canDoStopOnShake()) {
                            // The shake-to-stop setting is read asynchronously with default false;
                            // only a Boolean true stops the recording through the same path as a
                            // stop command.
                            PreferenceHelper.get(getApplicationContext(), R.string.settings_key_shake_to_stop, false, new PostExecuteListener() {
                                @Override
                                public void onSharedPreferencesGet(@Nullable Object value) {
                                    if (value instanceof Boolean && (Boolean) value) {
                                        onActionStop(ScreenRecorderService.ACTION_STOP);
                                    }
                                }
                            }, 1);
                        }
                    }
                });
                sensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }).start();
    }

    private void initOrientationListenter() {
        // Each orientation callback spawns a short thread that reads the display rotation; the
        // listener fires on small tilts, so only a change of rotation against mLastRotation leads
        // to any work.
        OrientationEventListener orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        if (windowManager == null) {
                            return;
                        }
                        int rotation = windowManager.getDefaultDisplay().getRotation();
                        if (rotation != mLastRotation) {
                            // ROTATION_90 and ROTATION_270 map to landscape, 0 and 180 to
                            // portrait; showFloater reads currentOrientation to choose the custom
                            // watermark's position and scale.
                            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                                if (Helper.isDebug()) {
                                    Log.d("OrientationEvent", "LANDSCAPE");
                                }
                                Singleton.getInstance().currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
                            }
                            if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) {
                                if (Helper.isDebug()) {
                                    Log.d("OrientationEvent", "PORTRAIT");
                                }
                                Singleton.getInstance().currentOrientation = Configuration.ORIENTATION_PORTRAIT;
                            }
                            // floaterIsShowing is set only when a watermark is shown, so only a
                            // watermark is removed and added again, which makes showFloater apply
                            // the new orientation's position.
                            if (Singleton.getInstance().floaterIsShowing) {
                                if (Helper.isDebug()) {
                                    Log.d("OrientationEvent", "hide/show floater");
                                }
                                hideFloater();
                                showFloater();
                            }
                        }
                        // Updated on every callback, including ones with no change, so the next
                        // comparison is always against the latest reading.
                        mLastRotation = rotation;
                    }
                }).start();
            }
        };
        mOrientationEventListener = orientationEventListener;
        // If the device cannot report orientation, the listener stays disabled and
        // currentOrientation is never updated by this service.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Helper.isDebug()) {
            Log.v("ursdebug", "Service.onStartCommand:intent=" + intent);
        }

        // The service is not restarted after the system kills it; every path below returns this
        // same value.
        int result = Service.START_NOT_STICKY;

        String action = null;
        // Reset first so an earlier command's extra cannot carry over into this one.
        mFromBroadcast = false;
        if (intent != null) {
            action = intent.getAction();
            mFromBroadcast = intent.getBooleanExtra(EXTRA_FROM_BROADCAST, false);
        }

        // A null intent or an intent without an action ends here with nothing done.
        if (action == null) {
            return result;
        }

        // This switch handles notification and overlay actions; the if-chain after it handles
        // recording actions, and no action appears in both.
        switch (action) {
            // This idle notification offers both record buttons and no pause, resume or stop
            // button.
            case ACTION_SHOW_NOTIFICATION_WITH_AUDIO:
                showNotification(getApplicationContext().getString(R.string.app_name), false, false, false, true, true);
                break;
            // While another job works on a video, the notification offers no recording.
            case ACTION_BUSY:
                showNotification(getApplicationContext().getString(R.string.app_name), false, false, false, false, false);
                break;
            case ACTION_SHOW_FLOATER:
                showFloater();
                break;
            case ACTION_HIDE_FLOATER:
                hideFloater();
                break;
            case ACTION_CANCEL_NOTIFICATION_AND_EXIT:
                stopScreenRecord(action);
                break;
            default:
                break;
        }

        // The start path shows a stop-only notification, loads the preferences, marks counting,
        // broadcasts that state and then starts a countdown of getDelay() seconds with one tick
        // per second; for example, a delay of 3 gives a 3000 ms timer whose onFinish starts the
        // recording.
        if (TextUtils.equals(ACTION_START_WITH_AUDIO, action) || TextUtils.equals(ACTION_START_WITHOUT_AUDIO, action)) {
            // Started as a foreground service, it is in the foreground from the countdown on; stop
            // cancels the countdown.
            showNotification(getApplicationContext().getString(R.string.app_name), false, false, true, false, false);
            // These final copies let the anonymous timer pass the original intent and action on to
            // onFinishTimer.
            final String finalAction = action;

            final Intent finalIntent = intent;
            PreferenceHelper.preferences(
                    getApplicationContext(), new PostExecuteListener() {
                        @Override
                        public void onGetRecordingPreferences(final RecordingPreferences recordingPreferences) {
                            // Counting is set before the timer exists, so a stop that arrives now
                            // makes onActionStop cancel the countdown instead of stopping a
                            // recording.
                            Singleton.getInstance().setCounting(true);
                            updateStatus();
                            // The timer is created and started inside a main-looper post, so
                            // mCountDownTimer is assigned and its callbacks are set up on the main
                            // thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mCountDownTimer = new CountDownTimerPrecise(recordingPreferences.getDelay()
                                            * 1000, 1000L) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            onTickTimer(millisUntilFinished, recordingPreferences);
                                        }

                                        @Override
                                        public void onFinish() {
                                            onFinishTimer(finalIntent, finalAction, recordingPreferences);
                                        }
                                    }.start();
                                }
                            });
                        }
                    });
        } else
            if (ACTION_STOP.equals(action) || TextUtils.isEmpty(action)) {
                onActionStop(action);
            } else if (ACTION_QUERY_STATUS.equals(action)) {
                updateStatus();
            } else if (ACTION_PAUSE.equals(action)) {
                // Pause first, so the broadcast reports the paused muxer, then the notification
                // swaps pause for resume and keeps stop.
                pauseScreenRecord();
                updateStatus();
                showNotification(getApplicationContext().getString(R.string.pause_record), false, true, true, false, false);
            } else if (ACTION_RESUME.equals(action)) {
                // After resume the notification shows pause and stop again, the same buttons as
                // right after a successful start.
                resumeScreenRecord();
                updateStatus();
                showNotification(getApplicationContext().getString(R.string.start_record), true, false, true, false, false);
            }
        return result;
    }

    /**
     * During the countdown a stop only cancels the timer and clears counting; otherwise it stops
     * the recording and broadcasts the state 2000 ms later, after stopScreenRecord's own 1000 ms
     * delayed work has run.
     */
    private void onActionStop(String action) {
        if (Singleton.getInstance().isCounting()) {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            Singleton.getInstance().setCounting(false);
        } else {
            stopScreenRecord(action);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateStatus();
                }
            }, 2000);
        }
    }

    private void onTickTimer(long millisUntilFinished, RecordingPreferences recordingPreferences) {
        // Rounds to the nearest whole second, half up: 2999 ms gives 3, 2500 ms gives 3 and 1499
        // ms gives 1.
        int secondsLeft = Math.round(((float) millisUntilFinished) / 1000.0F);
        // The delay method is compared with string resources: "beep" gives a beep on each tick,
        // "toast" a toast, and "both" gives both.
        if (TextUtils.equals(recordingPreferences.getDelayMethod(), getString(R.string.value_delay_method_beep))
                || TextUtils.equals(recordingPreferences.getDelayMethod(), getString(R.string.value_delay_method_both))) {
            playFile("beep_07.mp3", recordingPreferences.getBeepVolume());
        }
        if (TextUtils.equals(recordingPreferences.getDelayMethod(), getString(R.string.value_delay_method_both))
                || TextUtils.equals(recordingPreferences.getDelayMethod(), getString(R.string.value_delay_method_toast))) {
            showDelayToast(secondsLeft);
        }
    }

    /**
     * The toast is cancelled after 500 ms so one-per-second toasts do not queue up behind each
     * other; new Handler() binds to the calling thread's looper, so this must run on a looper
     * thread.
     */
    private void showDelayToast(long secondsLeft) {
        final Toast toast = Toast.makeText(getApplicationContext(), String.valueOf(secondsLeft), Toast.LENGTH_SHORT);
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, 500);
    }

    private void onFinishTimer(final Intent intent, final String finalAction, final RecordingPreferences recordingPreferences) {
        if (TextUtils.equals(recordingPreferences.getDelayMethod(), getString(R.string.value_delay_method_beep))
                || TextUtils.equals(recordingPreferences.getDelayMethod(), getString(R.string.value_delay_method_both))) {
            // The final beep uses a different asset from the per-second ticks, so the start of
            // recording sounds distinct.
            playFile("beep_02.mp3", recordingPreferences.getBeepVolume());
        }

        // Ask the app to move to the background, then start recording shortly after
        RaiseMessage.moveTaskToBack(getApplicationContext());

        // Recording starts 250 ms after the task is sent to the back, so the capture begins after
        // the app has left the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startScreenRecordLollipop(intent, finalAction, new PostExecuteListener() {
                    @Override
                    public void onPostExecute(boolean result) {
                        // The recording flag follows the start result; on success the notification
                        // shows pause and stop, and the overlay appears when either stay-awake or
                        // the watermark is enabled.
                        Singleton.getInstance().setRecording(result);
                        if (result) {
                            showNotification(getApplicationContext().getString(
                                    R.string.start_record), true, false, true, false, false);
                            if (recordingPreferences.isStayAwakeEnabled() || recordingPreferences.isShowWatermarkEnabled()) {
                                showFloater();
                            }
                        } else {
                            // On failure the main activity is opened and the flag is set, so the
                            // updateStatus call just below sends EXTRA_DID_NOT_WORK_OUT.
                            startMainActivity();
                            mDidNotWorkOut = true;
                        }
                        updateStatus();
                        // Counting is cleared only after the start attempt finishes, so a stop in
                        // the 250 ms gap still takes the countdown branch of onActionStop.
                        Singleton.getInstance().setCounting(false);
                    }
                });
            }
        }, 250);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (Helper.isDebug()) {
            Log.v("ursdebug", "Service.onDestroy");
        }
        // Releases what onCreate set up and the shared player; each release is skipped when its
        // object was never created.
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null && mShakeDetector != null && mAccelerometer != null) {
            sensorManager.unregisterListener(mShakeDetector, mAccelerometer);
        }
        if (mScreenBroadcastReceiver != null) {
            unregisterReceiver(mScreenBroadcastReceiver);
        }
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * A single MediaPlayer is reused: a running sound is stopped and the player reset before
     * loading the new asset. If the asset cannot be opened, the player is left reset and silent.
     */
    private void playFile(String fileName, int beepVolume) {
        AssetFileDescriptor descriptor = null;
        try {
            descriptor = getAssets().openFd(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        mPlayer.reset();
        if (descriptor == null) {
            return;
        }
        try {
            mPlayer.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
            // Maps beepVolume onto a logarithmic gain for values 0 to 99: 0 gives 1 - 1 = 0, 90
            // gives 1 - log(10)/log(100) = 0.5, and 50 gives about 0.15.
            float volume = (float) (1 - (Math.log(100 - beepVolume) / Math.log(100)));
            mPlayer.setVolume(volume, volume);
            // prepare() is synchronous, so the beep starts within this call, on the caller's
            // thread.
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The descriptor is closed whether or not playback started, since setDataSource
                // has already taken what it needs.
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the recording and paused state as one snapshot under sSync, then broadcasts it only to
     * this package; the returned boolean is not used by any caller here.
     */
    private boolean updateStatus() {
        boolean isRecording;
        boolean sIsPaused;
        synchronized (sSync) {
            isRecording = (sMuxer != null);
            sIsPaused = isRecording && sMuxer.isPaused();
        }
        Intent intent = new Intent();
        intent.setAction(ACTION_QUERY_STATUS_RESULT);
        intent.setPackage(getPackageName());
        // The failure flag travels in one broadcast only and is then cleared.
        if (mDidNotWorkOut) {
            intent.putExtra(EXTRA_DID_NOT_WORK_OUT, mDidNotWorkOut);
            mDidNotWorkOut = false;
        }
        intent.putExtra(EXTRA_QUERY_RESULT_RECORDING, isRecording);
        intent.putExtra(EXTRA_QUERY_RESULT_PAUSING, sIsPaused);
        intent.putExtra(EXTRA_QUERY_RESULT_COUNTING, Singleton.getInstance().isCounting());
        if (Helper.isDebug()) {
            Log.v(TAG, "sendBroadcast" + ":isRecording=" + isRecording + ",sIsPaused=" + sIsPaused);
        }
        sendBroadcast(intent);
        // The floating widget's icons follow the same state.
        if (Singleton.getInstance().isFloatingInited()) {
            // The floating widget service receives ACTION_PAUSE while paused,
            // ACTION_START_WITH_AUDIO for any running recording with or without audio, and
            // ACTION_STOP otherwise.
            startService(new Intent(this, FloatingViewService.class).setAction(isRecording ? (sIsPaused ? ACTION_PAUSE : ACTION_START_WITH_AUDIO) : ACTION_STOP));
        }
        return isRecording;
    }

    /**
     * Reports the result only through the callback, always with false on any failure path. The
     * permission result code comes from EXTRA_RESULT_CODE, and the consent's result data from
     * EXTRA_REC_INTENT.
     */
    private void startScreenRecordLollipop(final Intent intent, final String action, final PostExecuteListener callback) {
        if (Helper.isDebug()) {
            Log.v(TAG, "startScreenRecord:sMuxer=" + sMuxer);
        }
        // An existing muxer means a recording is already set up, so this attempt fails at once
        // without touching it.
        synchronized (sSync) {
            if (sMuxer != null) {
                Singleton.getInstance().setRecording(false);
                callback.onPostExecute(false);
                return;
            }
            // A missing result code reads as 0; the projection manager returns null when it
            // refuses the result, which leads to the failure branch at the end.
            final int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
            final MediaProjection projection = mMediaProjectionManager.getMediaProjection(resultCode, (Intent) intent.getParcelableExtra(BASE + "EXTRA_REC_INTENT"));
            if (projection != null) {
                // get MediaProjection
                final DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Display density comes from these metrics and is passed to the screen encoder, so
                // the attempt fails without them.
                if (metrics == null) {
                    Singleton.getInstance().setRecording(false);
                    callback.onPostExecute(false);
                    return;
                }
                PreferenceHelper.preferences(this, new PostExecuteListener() {
                    @Override
                    public void onGetRecordingPreferences(final RecordingPreferences recordingPreferences) {
                        // Without an output file there is nowhere to write, so the attempt fails
                        // before the muxer is built.
                        if (recordingPreferences.outputFile == null) {
                            Singleton.getInstance().setRecording(false);
                            callback.onPostExecute(false);
                            return;
                        }
                        // The output path is stored in the settings first, and the muxer is
                        // prepared only in the put callback.
                        PreferenceHelper.getInstance(getApplicationContext()).put(
                                getApplicationContext(),
                                R.string.settings_key_output_file,
                                recordingPreferences.outputFile.getAbsolutePath(),
                                new PostExecuteListener() {
                                    @Override
                                    public void onSharedPreferencesPut() {
                                        // Makes up to two attempts; each one builds a fresh muxer
                                        // and encoders, and the loop stops as soon as one reports
                                        // prepared.
                                        for (int i = 0; i < 2; i++) {
                                            prepareMuxer(action);
                                            if (sMuxer != null && sMuxer.isPrepared()) {
                                                break;
                                            }
                                        }
                                        // After two failed attempts sMuxer is cleared, so
                                        // updateStatus reports no recording and the next start is
                                        // not blocked by a stale muxer.
                                        if (sMuxer == null || !sMuxer.isPrepared()) {
                                            sMuxer = null;
                                            Singleton.getInstance().setRecording(false);
                                            callback.onPostExecute(false);
                                            return;
                                        }
                                        // Recording starts only on a prepared muxer, and the
                                        // callback gets true only on this path.
                                        sMuxer.startRecording();
                                        Singleton.getInstance().setRecording(true);
                                        callback.onPostExecute(true);
                                    }

                                    // On API 29+ the muxer writes to a video entry that
                                    // FileManager creates in MediaStore; on older versions it
                                    // writes directly to the output file's absolute path.
                                    private void prepareMuxer(String action) {
                                        try {
                                            if (SdkHelper.isGreaterOrEquals29) {
                                                mFileManager = new FileManager();
                                                sMuxer = new MediaMuxerWrapper(mFileManager.createVideoInMediaStore(
                                                        recordingPreferences.outputFile.getName(), getApplicationContext(), true));
                                            } else {
                                                sMuxer = new MediaMuxerWrapper(recordingPreferences.outputFile.getAbsolutePath());
                                            }
                                        } catch (IOException e) {
                                            Helper.logEx(TAG, e);
                                            return;
                                        }
                                        // for screen capturing
                                        try {
                                            new MediaScreenEncoder(sMuxer, mMediaEncoderListener, projection,
                                                    recordingPreferences.getCorrectedWidth(), recordingPreferences.getCorrectedHeight(),
                                                    metrics.densityDpi, recordingPreferences.getBitrate(), recordingPreferences.getFrameRate(), recordingPreferences.getFrameInterval());
                                        }catch (RuntimeException re){
                                            Helper.logEx(getApplicationContext(), re);
                                        }
                                        // Only ACTION_START_WITH_AUDIO adds an audio encoder, so
                                        // ACTION_START_WITHOUT_AUDIO records video alone.
                                        if (TextUtils.equals(ACTION_START_WITH_AUDIO, action)) {
                                            // for audio capturing
                                            try {
                                                new MediaAudioEncoder(sMuxer, mMediaEncoderListener);
                                            }catch (RuntimeException re){
                                                Helper.logEx(getApplicationContext(), re);
                                            }
                                        }
                                        try {
                                            // A prepare failure is only printed; the caller sees
                                            // it through sMuxer.isPrepared() and retries or fails.
                                            sMuxer.prepare();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                });
            } else {
                Singleton.getInstance().setRecording(false);
                callback.onPostExecute(false);
            }
        }   // end of synchronized (sSync)
    }

    /**
     * One static listener is shared by all encoders; it only logs their prepared and stopped
     * events.
     */
    private static final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(MediaEncoder encoder) {
            if (Helper.isDebug()) {
                Log.v(TAG, "onPrepared:encoder=" + encoder);
            }
        }

        @Override
        public void onStopped(MediaEncoder encoder) {
            if (Helper.isDebug()) {
                Log.v(TAG, "onStopped:encoder=" + encoder);
            }
        }
    };

    /**
     * Clears the recording flag, stops and drops the muxer under sSync, removes the foreground
     * notification, hides the overlay and stops the service; only ACTION_STOP schedules the 1000
     * ms follow-up that reports the new video and posts the idle notification.
     */
    private void stopScreenRecord(String action) {
        Singleton.getInstance().setRecording(false);

        if (Helper.isDebug()) {
            Log.v(TAG, "stopScreenRecord:sMuxer=" + sMuxer);
        }
        synchronized (sSync) {
            if (sMuxer != null) {
                sMuxer.stopRecording();
                sMuxer = null;
            }
        }   // end of synchronized (sSync)
        // stopForeground(true) already removes the notification; the explicit cancel also clears
        // one that was posted with notify instead.
        stopForeground(true);
        cancelNotification();
        // ACTION_CANCEL_NOTIFICATION_AND_EXIT skips this block, so no new video message is sent
        // and the notification stays gone.
        if (ACTION_STOP.equals(action)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The main activity is opened only when the stop came through a broadcast,
                    // using the mFromBroadcast value from the latest command.
                    if (mFromBroadcast) {
                        startMainActivity();
                    }
                    if (mFileManager != null) {
                        mFileManager.closeFileDescriptor();
                    }
                    RaiseMessage.sendNewVideoCreated(getApplicationContext(), null, mFileManager != null ? mFileManager.getUri() : null);
                    // The idle notification has record buttons, so it is posted with notify rather
                    // than startForeground and does not make the service foreground again.
                    showNotification(getApplicationContext().getString(R.string.app_name), false, false, false, true, true);
                }
            }, 1000);
        }
        hideFloater();
        stopSelf();
    }

    /**
     * Uses the same id as notify and startForeground, so it removes whichever of them posted last.
     */
    private void cancelNotification() {
        getNotificationManager().cancel(R.string.app_name);
    }

    /**
     * Names the activity explicitly by package and class, and needs FLAG_ACTIVITY_NEW_TASK because
     * it is started from a service context.
     */
    private void startMainActivity() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setClassName("us.drabevan.screen", "us.drabevan.screen.MainActivity");
        broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(broadcastIntent);
    }

    /**
     * Does nothing when no muxer exists; the lock keeps it from racing with stop or start clearing
     * sMuxer.
     */
    private void pauseScreenRecord() {
        synchronized (sSync) {
            if (sMuxer != null) {
                sMuxer.pauseRecording();
            }
        }
    }

    /**
     * Like pause, this does nothing without a muxer and only holds sSync for the call.
     */
    private void resumeScreenRecord() {
        synchronized (sSync) {
            if (sMuxer != null) {
                sMuxer.resumeRecording();
            }
        }
    }

    /**
     * Five flags choose the visible buttons; the close button is always shown. A call whose flags
     * match the last ones returns early even when the text differs, and a notification with record
     * buttons is posted with notify, while every other one makes the service foreground.
     */
    private void showNotification(CharSequence text, boolean pause, boolean resume, boolean stop, boolean recWithAudio, boolean recWithoutAudio) {

        if (pause == mPause && resume == mResume && stop == mStop
                && recWithAudio == mRecordWithAudio && recWithoutAudio == mRecordWithoutAudio) {
            return;
        }
        mPause = pause;
        mResume = resume;
        mStop = stop;
        mRecordWithAudio = recWithAudio;
        mRecordWithoutAudio = recWithoutAudio;

        if (Helper.isDebug()) {
            Log.v(TAG, "showNotification:" + text);
        }

        PendingIntent contentIntent = createPendingIntent();
        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification);
        remoteViews.setTextViewText(R.id.notification_text, text);
        if (recWithAudio) {
            remoteViews.setViewVisibility(R.id.notification_button_record_with_audio, View.VISIBLE);

            Intent recordIntent = new Intent(this, RecordActivity.class);
            recordIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            recordIntent.setAction("us.drabevan.screen.REC_ACTION");
            recordIntent.putExtra(EXTRA_RECORD_WITH_AUDIO, true);
            // Request codes 1 and 2 keep the two record PendingIntents apart, since their intents
            // differ only in extras; FLAG_CANCEL_CURRENT replaces any older one.
            PendingIntent recordPendingIntent = PendingIntent.getActivity(this, 1, recordIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.notification_button_record_with_audio, recordPendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.notification_button_record_with_audio, View.GONE);
        }
        if (recWithoutAudio) {
            remoteViews.setViewVisibility(R.id.notification_button_record_without_audio, View.VISIBLE);

            Intent recordIntent = new Intent(this, RecordActivity.class);
            recordIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            recordIntent.setAction("us.drabevan.screen.REC_ACTION");
            recordIntent.putExtra(EXTRA_RECORD_WITH_AUDIO, false);
            PendingIntent recordPendingIntent = PendingIntent.getActivity(this, 2, recordIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.notification_button_record_without_audio, recordPendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.notification_button_record_without_audio, View.GONE);
        }
        remoteViews.setViewVisibility(R.id.notification_button_close, View.VISIBLE);
        // Close, pause, resume and stop all go explicitly to ScreenBroadcastReceiver with request
        // code 3; their actions differ, so they still resolve to distinct PendingIntents.
        Intent closeIntent = new Intent(this, ScreenBroadcastReceiver.class);
        closeIntent.setAction(ACTION_CANCEL_NOTIFICATION_AND_EXIT);
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(this, 3,
                closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_button_close, closePendingIntent);

        if (pause) {
            remoteViews.setViewVisibility(R.id.notification_button_pause, View.VISIBLE);
            Intent pauseIntent = new Intent(this, ScreenBroadcastReceiver.class);
            pauseIntent.setAction(ACTION_PAUSE);
            PendingIntent pausePendingIntent = PendingIntent.getBroadcast(this, 3,
                    pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.notification_button_pause, pausePendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.notification_button_pause, View.GONE);
        }
        if (resume) {
            remoteViews.setViewVisibility(R.id.notification_button_resume, View.VISIBLE);
            Intent resumeIntent = new Intent(this, ScreenBroadcastReceiver.class);
            resumeIntent.setAction(ACTION_RESUME);
            PendingIntent resumePendingIntent = PendingIntent.getBroadcast(this, 3,
                    resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.notification_button_resume, resumePendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.notification_button_resume, View.GONE);
        }
        if (stop) {
            remoteViews.setViewVisibility(R.id.notification_button_stop, View.VISIBLE);
            Intent stopIntent = new Intent(this, ScreenBroadcastReceiver.class);
            stopIntent.setAction(ACTION_STOP);
            PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 3,
                    stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.notification_button_stop, stopPendingIntent);
        } else {
            remoteViews.setViewVisibility(R.id.notification_button_stop, View.GONE);
        }

        // API 26+ builds on the channel created in onCreate; older versions use the compat builder
        // with default priority.
        if (SdkHelper.isGreaterOrEquals26) {
            Notification.Builder builder = new Notification.Builder(this, mNotificationChannel.getId());
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            builder.setOngoing(true);
            builder.setCustomContentView(remoteViews);
            Notification notification = builder.build();
            // If either record button is shown, the notification is only updated; otherwise
            // startForeground both shows it and keeps the service in the foreground.
            if (recWithAudio || recWithoutAudio) {
                getNotificationManager().notify(R.string.app_name, notification);
            } else {
                startForeground(R.string.app_name, notification);
            }
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent);
            builder.setOngoing(true);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            builder.setCustomContentView(remoteViews);
            Notification notification = builder.build();
            if (recWithAudio || recWithoutAudio) {
                getNotificationManager().notify(R.string.app_name, notification);
            } else {
                startForeground(R.string.app_name, notification);
            }
        }
    }

    /**
     * Tapping the body of the notification opens MainActivity; request code 0 keeps it apart from
     * the button intents.
     */
    private PendingIntent createPendingIntent() {
        // The PendingIntent to launch our activity if the user selects this notification
        return PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);
    }

    /**
     * Without overlay permission on API 23+ nothing is shown. Otherwise it loads the preferences
     * and, on the main looper, adds either a watermark image or a bare 1x1 view; the window is
     * never focusable and keeps the screen on when stay-awake is enabled.
     */
    private void showFloater() {
        if (SdkHelper.isGreaterOrEquals23
                && !Settings.canDrawOverlays(getApplicationContext())) {
            return;
        }
        PreferenceHelper.preferences(this, new PostExecuteListener() {
            @Override
            public void onGetRecordingPreferences(final RecordingPreferences recordingPreferences) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // These defaults describe the 1x1 view at the top-left corner that is used
                        // when the watermark is off.
                        int width = 1;
                        int height = 1;
                        float koef = 1;
                        int x = 0;
                        int y = 0;

                        if (recordingPreferences.isShowWatermarkEnabled()) {
                            Singleton.getInstance().mImageWatermark = new ImageView(getApplicationContext());

                            // A custom watermark takes its size from the bitmap, its alpha from
                            // the settings, and its position and scale from the current
                            // orientation.
                            if (recordingPreferences.isShowWatermarkEnabledCustom()) {
                                File file = FileUtils.getFileWatermark(getApplicationContext(), recordingPreferences.getCustomWatermarkCurrent());
                                // With no custom watermark file present, nothing is added and
                                // floaterIsShowing stays unchanged.
                                if (!file.exists()) {
                                    return;
                                }
                                String filePath = file.getAbsolutePath();
                                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                Singleton.getInstance().mImageWatermark.setImageBitmap(bitmap);
                                Singleton.getInstance().mImageWatermark.setImageAlpha(recordingPreferences.getCustomWatermarkAlpha());
                                width = bitmap.getWidth();
                                height = bitmap.getHeight();

                                if (Configuration.ORIENTATION_LANDSCAPE == Singleton.getInstance().currentOrientation) {
                                    x = recordingPreferences.getCustomWatermarkXLandscape();
                                    y = recordingPreferences.getCustomWatermarkYLandscape();
                                    koef = recordingPreferences.getCustomWatermarkScaleLandscape();
                                } else {
                                    x = recordingPreferences.getCustomWatermarkXPortrait();
                                    y = recordingPreferences.getCustomWatermarkYPortrait();
                                    koef = recordingPreferences.getCustomWatermarkScalePortrait();
                                }
                            } else {
                                // The default watermark is a square 192 units wide times the
                                // resolution multiplier, placed at the bottom-left; for example, a
                                // multiplier of 1.5 gives 288 px, and on a 1920 px tall display y
                                // = 1920 - 288 = 1632. Without a WindowManager it keeps the 1x1
                                // size at 0,0.
                                Point display = new Point();
                                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                                if (windowManager != null) {
                                    windowManager.getDefaultDisplay().getSize(display);
                                    Bitmap bitmap =
                                            FileUtils.getBitmapFromAsset(getApplicationContext(), "watermark.png");
                                    Singleton.getInstance().mImageWatermark.setImageBitmap(bitmap);

                                    width = Math.round(192.0F
                                            * Resolution.watermarkMultiplier(getApplicationContext()));
                                    height = width;
                                    x = 0;
                                    y = display.y - height;
                                }
                            }
                            // Set only for a watermark, which limits the rotation listener's
                            // hide-and-show to the watermark case.
                            Singleton.getInstance().floaterIsShowing = true;
                        } else {
                            Singleton.getInstance().mImageWatermark = null;
                        }

                        // API 26+ requires TYPE_APPLICATION_OVERLAY for overlay windows; older
                        // versions use the system overlay type.
                        int type = SdkHelper.isGreaterOrEquals26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        if (recordingPreferences.isStayAwakeEnabled()) {
                            flags = flags | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                        }
                        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(width, height, type, flags, PixelFormat.TRANSLUCENT);
                        // TOP|START gravity makes x and y offsets from the top-left corner of the
                        // screen.
                        layoutParams.gravity = Gravity.TOP | Gravity.START;
                        layoutParams.x = x;
                        layoutParams.y = y;

                        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        if (windowManager != null) {
                            if (Singleton.getInstance().mImageWatermark != null) {
                                windowManager.addView(Singleton.getInstance().mImageWatermark, layoutParams);
                                // The custom scale is applied after the view is added: a 200x100
                                // bitmap with koef 1.5 becomes 300x150, and the int cast truncates
                                // fractions.
                                if (recordingPreferences.isShowWatermarkEnabledCustom()) {
                                    WindowManager.LayoutParams params =
                                            (WindowManager.LayoutParams) Singleton.getInstance().mImageWatermark.getLayoutParams();

                                    params.width = (int) (width * koef);
                                    params.height = (int) (height * koef);

                                    windowManager.updateViewLayout(Singleton.getInstance().mImageWatermark, params);
                                }
                            } else {
                                // With the watermark off, this blank view still lets the
                                // keep-screen-on flag take effect while recording.
                                Singleton.getInstance().mFloaterView = new View(getApplicationContext());
                                windowManager.addView(Singleton.getInstance().mFloaterView, layoutParams);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the main looper and clears floaterIsShowing first. It removes the watermark when one
     * exists and is attached, and otherwise the plain view if it is attached; an attached view has
     * a window token. Removal errors are only logged.
     */
    private void hideFloater() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Singleton.getInstance().floaterIsShowing = false;
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    return;
                }
                try {
                    // Check if any layout is present on window
                    if (Singleton.getInstance().mImageWatermark != null) {
                        if (Singleton.getInstance().mImageWatermark.getWindowToken() != null)
                            windowManager.removeView(Singleton.getInstance().mImageWatermark);
                    } else if (Singleton.getInstance().mFloaterView != null && Singleton.getInstance().mFloaterView.getWindowToken() != null) {
                        windowManager.removeView(Singleton.getInstance().mFloaterView);
                    }
                } catch (RuntimeException re) {
                    Helper.logEx(TAG, re);
                }
            }
        });
    }

}
