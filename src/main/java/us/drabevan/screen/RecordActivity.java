/*
 * Asks the system for screen-capture permission and passes the granted result to the recording
 * service. onPostCreate, and onNewIntent while the lifecycle is exactly CREATED, first drop the
 * request if an operation is busy, a countdown is running or recording is active, and read the
 * audio extra. The capture request is then made directly for purchasers, or after an interstitial
 * ad is dismissed or fails to show. The result returns through the launcher registered in onCreate
 * to handleScreenCaptureRequest, which saves the orientation, loads preferences asynchronously,
 * finishes and starts or signals the service. A Singleton flag marks a pending request, so
 * repeated requests are skipped until a result or a back press clears it.
 */
package us.drabevan.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import unnamed.AdShowError;
import unnamed.FullScreenAdCallback;
import androidx.activity.OnBackPressedCallback;
import unnamed.RecordingHost;
import unnamed.ErrorReporter;

import us.drabevan.screen.activityResult.RequestIntentResultLauncher;
import us.drabevan.screen.helpers.Helper;
import us.drabevan.screen.helpers.PreferenceHelper;
import us.drabevan.screen.helpers.SdkHelper;
import us.drabevan.screen.helpers.Toasts;
import us.drabevan.screen.service.ScreenRecorderService;
import us.drabevan.screen.utils.PhUtils;

public class RecordActivity extends AppCompatActivity implements RecordingHost {
    /**
     * Created and added as a lifecycle observer in onCreate, which runs before onPostCreate and
     * onNewIntent, the only paths that reach requestScreenCapture.
     */
    private RequestIntentResultLauncher<Intent, ActivityResult> mRequestIntentResultLauncher;
    /**
     * Starts false and changes only when an incoming intent carries the audio extra, so an intent
     * without it keeps the previous choice; startScreenRecorderLollipop reads it to pick the
     * service action.
     */
    boolean mWithAudio;
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Clearing the pending flag here lets the next requestScreenCapture proceed; the task
            // is moved to the back instead of finishing the activity.
            Singleton.getInstance().setWaitingScreenCaptureResult(false);
            RecordActivity.this.moveTaskToBack(false);
        }
    };

    /**
     * Returns true when the request must be abandoned and the caller should finish. Only the busy
     * case shows a toast; a countdown or active recording aborts silently, and in those cases
     * mWithAudio is left untouched.
     */
    private boolean beforeRequestScreenCapture(Intent intent) {
        if (Helper.isInBusyState()) {
            Toasts.INSTANCE.showShort(this, R.string.wait_the_last_operation);
            return true;
        }
        if (Singleton.getInstance().isCounting()) {
            return true;
        }
        if (Singleton.getInstance().isInRecordingState()) {
            return true;
        }
        // The hasExtra check keeps the earlier value when the extra is absent, instead of
        // resetting it to the default false.
        if (intent.hasExtra("EXTRA_RECORD_WITH_AUDIO")) {
            mWithAudio = intent.getBooleanExtra("EXTRA_RECORD_WITH_AUDIO", false);
        }
        return false;
    }

    private void handleScreenCaptureRequest(final int resultCode, final Intent recIntent) {
        // Cleared before the result is examined, so a denied or a granted request both allow a
        // later request.
        Singleton.getInstance().setWaitingScreenCaptureResult(false);

        // A cancelled or denied dialog, or a missing data intent, broadcasts the notification
        // request and finishes without starting the service.
        if (Activity.RESULT_OK == resultCode && null != recIntent) {
            // Saved before preferences are loaded; RecordingPreferences.init reads this same key
            // as the current orientation when it corrects the recording width and height.
            PreferenceHelper.putInt(this, R.string.settings_key_current_orientation, Singleton.getInstance().currentOrientation);
            PreferenceHelper.preferences(this, new PostExecuteListener() {
                @Override
                public void onGetRecordingPreferences(RecordingPreferences preferences) {
                    // The activity finishes before the null check, so it closes whether or not the
                    // recorder is launched.
                    RecordActivity.this.finish();
                    if (preferences == null) {
                        Helper.logW("RecordActivity.handleScreenCaptureRequest preferences is null");
                        return;
                    }
                    launchScreenRecorder(RecordActivity.this, resultCode, recIntent);
                    // Zero animations make the finish that was already requested close without a
                    // visible transition.
                    RecordActivity.this.overridePendingTransition(0, 0);
                }
            });
        } else {
            showNotificationAndFinish();
        }
    }

    private void hideStatusBar(Window window) {
        // The decor view can return a null controller, so hiding is skipped in that case rather
        // than failing.
        WindowInsetsController insetsController = window.getDecorView().getWindowInsetsController();
        if (insetsController != null) {
            insetsController.hide(WindowInsets.Type.statusBars());
        }
    }

    private void hideStatusBarLegacy(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * These static helpers forward to private members and are called from the anonymous result and
     * ad callbacks in this class.
     */
    public static void dispatchScreenCaptureRequest(RecordActivity activity, int resultCode, Intent recIntent) {
        activity.handleScreenCaptureRequest(resultCode, recIntent);
    }

    public static void triggerScreenCapture(RecordActivity activity) {
        activity.requestScreenCapture();
    }

    public static void launchScreenRecorder(RecordActivity activity, int resultCode, Intent recIntent) {
        activity.startScreenRecorderLollipop(resultCode, recIntent);
    }

    private void requestScreenCapture() {
        // A request already waiting for its result stops a second dialog; a null
        // MediaProjectionManager also returns, leaving the activity open.
        if (Singleton.getInstance().isWaitingScreenCaptureResult()) {
            return;
        }

        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (null == manager) {
            return;
        }
        Intent intent = manager.createScreenCaptureIntent();
        try {
            if (Helper.canResolveActivity(this, intent)) {
                // The flag is set only once the dialog intent is known to resolve, just before it
                // is launched; if nothing resolves, the activity finishes.
                Singleton.getInstance().setWaitingScreenCaptureResult(true);
                mRequestIntentResultLauncher.request(intent);
            } else {
                finish();
            }
        } catch (Throwable e) {
            Helper.logEx(this, e);
            finish();
        }
    }

    private void showNotification() {
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        // setPackage on the line above limits this broadcast to receivers inside this app's
        // package.
        intent.setAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_SHOW_NOTIFICATION_WITH_AUDIO");
        sendBroadcast(intent);
    }

    private void showNotificationAndFinish() {
        showNotification();
        finish();
    }

    /**
     * If the service is not running it is started, as a foreground service from API 26 on; from
     * API 34 that start needs every condition checked by hasAllConditionsFor34. If the service is
     * already running, the same action and capture extras go to it as a package-scoped broadcast
     * instead.
     */
    private void startScreenRecorderLollipop(final int resultCode, final Intent recIntent) {
        Intent intent = new Intent(this, ScreenRecorderService.class);
        intent.setPackage(getPackageName());
        if (mWithAudio) {
            intent.setAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_START_WITH_AUDIO");
        } else {
            intent.setAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_START_WITHOUT_AUDIO");
        }
        intent.putExtra("us.drabevan.screen.service.ScreenRecorderService.EXTRA_RESULT_CODE", resultCode);
        intent.putExtra("us.drabevan.screen.service.ScreenRecorderService.EXTRA_REC_INTENT", recIntent);

        // An unresolvable service intent returns silently; the caller has already asked the
        // activity to finish.
        if (!Helper.canResolveService(this, intent)) {
            return;
        }

        if (!ExtensionsKt.isRecordServiceRunning(this)) {
            PhUtils.sendEvent("RecAct_startScreenRecorderLo_start");

            if (SdkHelper.isGreaterOrEquals26) {
                if (SdkHelper.isGreaterOrEquals34 && !ExtensionsKt.hasAllConditionsFor34(this)) {
                    return;
                }
                try {
                    // A failure to start is only printed; the capture result is not retried or
                    // shown to the user.
                    ContextCompat.startForegroundService(this, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startService(intent);
            }
        } else {
            // The running service gets the same action, result code and capture intent as the
            // start intent, but by broadcast.
            Intent i = new Intent();
            i.setPackage(getPackageName());
            i.setAction(intent.getAction());
            i.putExtra("us.drabevan.screen.service.ScreenRecorderService.EXTRA_RESULT_CODE", resultCode);
            i.putExtra("us.drabevan.screen.service.ScreenRecorderService.EXTRA_REC_INTENT", recIntent);
            sendBroadcast(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        PhUtils.sendEvent("RecordActivity_onCreate");
        PhUtils.ignoreNextAppStart();

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
        // Each result from the capture dialog is routed through dispatchScreenCaptureRequest to
        // handleScreenCaptureRequest.
        mRequestIntentResultLauncher = new RequestIntentResultLauncher<Intent, ActivityResult>(
                getActivityResultRegistry(), new StartActivityForResult()) {
            @Override
            public void handleResultRequest(ActivityResult result) {
                dispatchScreenCaptureRequest(RecordActivity.this, result.getResultCode(), result.getData());
            }
        };
        getLifecycle().addObserver(mRequestIntentResultLauncher);

        try {
            // The real display size is kept in the Singleton; RecordingPreferences uses it for its
            // fallback size and reads display metrics when it is null. Failures here are reported
            // and logged, and creation continues.
            Point realSize = Helper.getDisplayRealSize(this);
            Singleton.getInstance().setRealSize(realSize);
        } catch (Exception e) {
            ErrorReporter.getInstance().recordException(e);
            Helper.logEx(e);
        }
        try {
            // Any throwable from changing window features or hiding the status bar is logged, so
            // the activity still proceeds to request capture.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (SdkHelper.isGreaterOrEquals30) {
                hideStatusBar(getWindow());
            } else {
                hideStatusBarLegacy(getWindow());
            }
        } catch (Throwable e) {
            Helper.logEx(getApplicationContext(), e);
        }
    }

    /**
     * The superclass is not called and setIntent is not used, so getIntent keeps returning the
     * original launch intent. The new intent is acted on only when the lifecycle state is exactly
     * CREATED and is ignored in any other state.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onNewIntent(Intent intent) {
        if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
            if (beforeRequestScreenCapture(intent)) {
                finish();
                return;
            }
            requestScreenCapture();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The same abort checks as in onNewIntent run on the launch intent before any ad or dialog
        // is shown.
        if (beforeRequestScreenCapture(getIntent())) {
            finish();
            return;
        }
        // Purchasers skip the ad. Otherwise both the dismissed and the failed-to-show callbacks
        // request capture, so the ad outcome never stops recording from being offered.
        if (PhUtils.hasActivePurchase()) {
            requestScreenCapture();
        } else {
            PhUtils.showInterstitialAd(this, new FullScreenAdCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    triggerScreenCapture(RecordActivity.this);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdShowError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    triggerScreenCapture(RecordActivity.this);
                }
            });
        }
    }
}
