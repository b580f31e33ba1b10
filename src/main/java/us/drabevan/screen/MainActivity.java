/*
 * Main screen of the recorder: it lists recorded videos, drives recording through three floating
 * buttons, and reacts to recorder events delivered through java.util.Observer. Start, pause,
 * resume, stop and status requests first load RecordingPreferences asynchronously. They then
 * either send an action Intent to ScreenRecorderService or call the variant methods, depending on
 * useDefaultRecordingMethod. onCreate builds the UI only after the setup wizard has run. Each
 * button then reports its inflation through onFinishInflate, and status is queried only once all
 * three ids are known and storage is granted. Static fields and the AppSettings singleton hold
 * state that other classes also read.
 */
package us.drabevan.screen;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdBannerListener;
import unnamed.AdManager;
import unnamed.AdUtils;
import unnamed.AppSettings;
import unnamed.AsyncTaskBase;
import unnamed.BaseItem;
import unnamed.BillingHelper;
import unnamed.BillingResult;
import unnamed.BillingResultHandler;
import unnamed.BuyButtonListener;
import unnamed.ChoiceDialog;
import unnamed.ClickAction;
import unnamed.ClickWrapper;
import unnamed.DeleteVideosTask;
import unnamed.DialogCallbackHolder;
import unnamed.DialogHolder;
import unnamed.FabUiUpdater;
import unnamed.InflateListener;
import unnamed.InitRunnable;
import unnamed.IntentKeys;
import unnamed.Logger2;
import unnamed.MainActivityClickListener;
import unnamed.NativeAdListener;
import unnamed.ObservableHolder;
import unnamed.PendingAction;
import unnamed.PermissionRationaleListener;
import unnamed.ProgressMessage;
import unnamed.PurchaseListener;
import unnamed.PurchasePayload;
import unnamed.RecorderEvent;
import unnamed.RecordingLoadTask;
import unnamed.RecordingPreferences;
import unnamed.ScreenAdapter;
import unnamed.ScreenAdapterCallback;
import unnamed.ScreenEventListener;
import unnamed.ScreenRecorderHelper;
import unnamed.ServiceConnectionHandler;
import unnamed.SettingsCallback;
import unnamed.ShowRecordingCallback;
import unnamed.ThumbnailsDoneRunnable;
import unnamed.TooltipHelper;
import unnamed.TooltipListener;

import us.drabevan.screen.controls.SafeFloatingActionButton;
import us.drabevan.screen.dialog.RateDialog;
import us.drabevan.screen.dialog.SimpleAlertDialog;
import us.drabevan.screen.service.FloatingViewService;
import us.drabevan.screen.service.ScreenRecorderService;
import us.drabevan.screen.workers.LoadThumbnailsWorker;

public class MainActivity extends SimpleMainActivity implements Observer, ScreenEventListener, ScreenAdapter.AdapterListener, InflateListener {

    /**
     * Request code for audio-only permission requests. onRequestPermissionsResult matches it to
     * clear calibration keys on a grant, or to flag the denial and show the rationale.
     */
    private static final int RECORD_AUDIO_PERMISION_REQUEST = 65531;

    /**
     * Request code for storage requests, with or without RECORD_AUDIO alongside. Once storage is
     * granted, its result path builds the video list, queries recording status and sets up ads.
     */
    private static final int EXTERNAL_STORAGE_PERMISION_REQUEST = 65532;

    /**
     * Request code of the consent screen launched by showNextPendingDeletion; onActivityResult
     * uses it to pop the newest PendingAction.
     */
    private static final int DELETE_VIDEO_REQUEST_CODE = 606;

    /**
     * Request code of the folder picker started by openDocumentTree; the chosen tree gets
     * persisted access and is added to the adapter.
     */
    private static final int REQUEST_CODE_OPEN_DOCUMENT_TREE = 10101;

    /**
     * Key handed to the BillingHelper constructor in onCreate.
     */
    private static final String BILLING_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Account id passed to InMobiSdk.init in initInMobiSdk.
     */
    private static final String INMOBI_ACCOUNT_ID = "YOUR_INMOBI_ACCOUNT_ID";

    /**
     * Placement id of the banner that checkAdsState creates.
     */
    private static final long INMOBI_BANNER_PLACEMENT_ID = 0L;

    /**
     * Placement id given to every InMobiNative built by reloadNativeAds.
     */
    private static final long INMOBI_NATIVE_PLACEMENT_ID = 0L;

    /**
     * Selects the case in the switch of initInMobiSdk; only the AD_NETWORK_APPODEAL case
     * initializes the InMobi SDK and builds adLoadRunnable.
     */
    private static final String AD_NETWORK = "AD_NETWORK_APPODEAL";

    /**
     * Static cache of the RECORD_AUDIO grant, refreshed by hasAudioPermissionGranted and in
     * onResume. update() consults this cached value, not a fresh check, before asking for audio on
     * NEED_AUDIO_PERMISSION.
     */
    public static boolean hasAudioPermission;

    /**
     * Static copies of the overlayEnabled and showCountdown preferences. They are refreshed in
     * onResume whenever the buttons are inflated and storage is granted.
     */
    public static boolean prefOverlayEnabled;

    public static boolean prefShowCountdown;

    /**
     * Last showFloatingButton value read in onResume; it is updated only while the floating view
     * is not active.
     */
    public static boolean floatingButtonEnabled;

    /**
     * Static, so it is shared across activity instances. onCreate replaces it without executing
     * it, onDestroy cancels it, and the storage-permission result executes a fresh task unless the
     * current one is RUNNING.
     */
    public static RecordingLoadTask loadThumbnailsTask;

    /**
     * Set true by AdapterHandler on message 100 and reset to false before the list is rebuilt. The
     * storage-permission path checks ads only after it becomes true.
     */
    public static boolean thumbnailsLoaded;

    /**
     * stopRecordingFromPrefs writes show_touches back to 0 on the legacy API only when this flag
     * and the showTouches preference are both true.
     */
    public boolean showTouchesEnabled;

    /**
     * While true, update() returns without inserting ads on UPDATE_VIDEO_ARRAY_ADAPTER_WITH_AD.
     */
    public boolean adapterBusy;

    /**
     * Time of the last notification request; showNotification ignores calls made less than 1000 ms
     * after it.
     */
    public long lastNotificationTime;

    /**
     * Time of the last handled NEW_VIDEO_CREATED event, used for a 500 ms debounce in update().
     */
    public long lastNewVideoTime;

    /**
     * Handler that adLoadRunnable may be posted on. reloadNativeAds removes the pending runnable
     * and nulls the handler, and adLoadRunnable nulls it after each run.
     */
    public Handler adHandler;

    /**
     * Created and bound in the UI branch of onCreate; until then checkBillingInventory and
     * startPurchaseFlow return early on null.
     */
    public BillingHelper billingHelper;

    /**
     * Looked up lazily by setupBuyButtons, which attaches each listener once and hides both
     * buttons for premium users.
     */
    public Button buyButton;
    public Button buyButtonBottom;

    /**
     * Adapter of the video list, which most methods here null-check before use. The
     * storage-permission path sets up the RecyclerView and load task only while it is null.
     */
    public ScreenAdapter videoAdapter;

    /**
     * RecyclerView found in the storage-permission result. reloadNativeAds clears its recycled
     * view pool and scrollRecyclerToTop scrolls it.
     */
    public RecyclerView recyclerView;

    /**
     * Banner created once by checkAdsState when ads are enabled and the SDK is initialized; when
     * ads are turned off, its auto-refresh is disabled.
     */
    public InMobiBanner bannerAd;

    /**
     * Menu captured in onCreateOptionsMenu. resetTitle and onSelectionChanged toggle the delete
     * and settings items through it, so they rely on the menu having been created.
     */
    public Menu optionsMenu;

    /**
     * Target of postAdapterMessage; messages are dropped while it is null.
     */
    public AdapterHandler adapterHandler;

    /**
     * Set to AdManager.INSTANCE and attached to this activity in every onStart.
     */
    public AdManager dataManager;

    /**
     * Deletions waiting for user consent, used as a stack: the last element is launched next and
     * removed when its consent returns RESULT_OK.
     */
    public List<PendingAction> pendingVideos;

    /**
     * Created once the main layout is set in onCreate; the tooltip methods call it directly.
     */
    public TooltipHelper tooltipHelper;

    /**
     * Pixel margins read from dimension resources in onCreate. updateFabPositions uses
     * marginNormal for the side edge, and marginBottomAdShown instead of marginBottomAd once a
     * banner creative is present.
     */
    public int marginNormal;

    public int marginBottomAd;

    public int marginBottomAdShown;

    /**
     * Layout that checkAdsState adds the banner to.
     */
    public RelativeLayout adContainer;

    /**
     * Time of the last purchase launch; startPurchaseFlow ignores calls made within 1000 ms of it.
     */
    public long lastPurchaseCheck;

    /**
     * Built in initInMobiSdk: it loads the first native ad, logs any failure, and always clears
     * adHandler afterwards.
     */
    public Runnable adLoadRunnable;

    /**
     * Time of the last status query, used for the 250 ms throttle in queryRecordingStatus. The
     * storage-permission result queries only while it is 0 or less, and a denied permission resets
     * it to 0 in onResume.
     */
    public long lastQueryTime;

    /**
     * Native ads, rebuilt under nativeAdsLock by reloadNativeAds with one ad per two videos and at
     * least one. checkAdsState clears them when ads are off.
     */
    public List<InMobiNative> nativeAds = new ArrayList<>();

    /**
     * Monitor guarding the rebuild of nativeAds; waiters on it are woken with notifyAll when the
     * rebuild ends.
     */
    public final Object nativeAdsLock = new Object();

    /**
     * onResume returns at once while this is false, and onFinishInflate queries status only when
     * it is true. onCreate sets it false both before and after loading the layout.
     */
    public boolean created = false;

    /**
     * Reset in each onResume and set by checkAdsState. The storage-permission result therefore
     * runs checkAdsState only if it has not run since the last resume.
     */
    public boolean adsStateChecked = false;

    /**
     * Callback handed to queryInventoryAsync by checkBillingInventory.
     */
    public final BillingHelper.BillingCallback billingListener = new BillingHelper.BillingCallback() {};

    /**
     * True only after InMobiSdk.init succeeds; checkAdsState creates the banner and native ads
     * only when it is set.
     */
    public boolean inMobiInitialized = false;

    /**
     * Keeps reloadNativeAds from starting again while a rebuild is under way.
     */
    public boolean nativeAdsLoading = false;

    /**
     * Set when the user cancels the permission rationale. The next onResume without storage access
     * clears it, resets lastQueryTime and asks for storage again.
     */
    public boolean permissionDenied = false;

    /**
     * Both record buttons lead into prepareStartRecording and differ only in the audio flag.
     */
    public final ClickWrapper recordWithAudioListener = new ClickWrapper(new ClickAction() {
        @Override
        public void onClick(View view) {
            prepareStartRecording(true);
        }
    });

    public final ClickWrapper recordWithoutAudioListener = new ClickWrapper(new ClickAction() {
        @Override
        public void onClick(View view) {
            prepareStartRecording(false);
        }
    });

    /**
     * True while the action bar shows the app title rather than the selection count;
     * onSelectionChanged and resetTitle flip it.
     */
    public boolean titleShown = true;

    /**
     * Pause button: preferences load asynchronously, then on the UI thread either
     * ScreenRecorderService gets ACTION_PAUSE or pauseRecordingVariant runs, chosen by
     * useDefaultRecordingMethod.
     */
    public final View.OnClickListener recordPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AdUtils.loadPreferences(MainActivity.this, new DialogCallbackHolder() {
                @Override
                public void onPreferences(final RecordingPreferences recordingPreferences) {
                    // Null preferences are logged and the click does nothing more.
                    if (recordingPreferences == null) {
                        ScreenRecorderHelper.logWarning(MainActivity.this, "MainActivity.mOnRecordPauseListener preferences is null", true);
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (recordingPreferences.useDefaultRecordingMethod) {
                                Intent intent = new Intent(MainActivity.this, ScreenRecorderService.class);
                                intent.setAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_PAUSE");
                                startScreenRecorderService(intent);
                            } else {
                                pauseRecordingVariant();
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Resume button; it follows the same flow as pause but uses ACTION_RESUME or
     * resumeRecordingVariant.
     */
    public final View.OnClickListener recordResumeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AdUtils.loadPreferences(MainActivity.this, new DialogCallbackHolder() {
                @Override
                public void onPreferences(final RecordingPreferences recordingPreferences) {
                    if (recordingPreferences == null) {
                        ScreenRecorderHelper.logWarning(MainActivity.this, "MainActivity.mOnRecordResumeListener preferences is null", true);
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (recordingPreferences.useDefaultRecordingMethod) {
                                Intent intent = new Intent(MainActivity.this, ScreenRecorderService.class);
                                intent.setAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_RESUME");
                                startScreenRecorderService(intent);
                            } else {
                                resumeRecordingVariant();
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Stop button: it does nothing unless all three button references exist. Otherwise it hides
     * all three, then stops through the method the preferences select.
     */
    public final View.OnClickListener recordStopListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (fabsMissing()) {
                ScreenRecorderHelper.logWarning(MainActivity.this, "MainActivity.mOnRecordStopListener: control is null", false);
                return;
            }
            if (fabPause != null) {
                fabPause.setVisibility(View.INVISIBLE);
            }
            if (fabRecord != null) {
                fabRecord.setVisibility(View.INVISIBLE);
            }
            if (fabRecordWithAudio != null) {
                fabRecordWithAudio.setVisibility(View.INVISIBLE);
            }
            stopRecordingFromPrefs();
        }
    };

    /**
     * View ids reported by onFinishInflate. hasRequiredFabs needs all three record-related ids,
     * and an id reported twice is stored twice.
     */
    public List<Integer> fabIds = new ArrayList<>();

    /**
     * True when onFinishInflate has just issued a status query, so onResume skips its own. It is
     * cleared at the start of each onFinishInflate and at the end of onResume.
     */
    public boolean statusQueryPending = false;

    /**
     * Delivers thumbnail progress to the adapter on the main looper. It holds the adapter weakly,
     * so a pending message does not keep the adapter reachable, and it does nothing once the
     * adapter has been collected.
     */
    public static class AdapterHandler extends Handler {

        public WeakReference<ScreenAdapter> adapterRef;

        public AdapterHandler(Looper mainLooper, ScreenAdapter adapter) {
            super(mainLooper);
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Always true here; passed through to updateThumbnail.
            boolean showPlaceholder = true;
            switch (what) {
                // what 100 marks loading as finished: it sets the static thumbnailsLoaded flag and
                // notifies the adapter.
                case 100:
                    if (adapterRef != null && adapterRef.get() != null) {
                        thumbnailsLoaded = true;
                        adapterRef.get().onThumbnailsLoaded();
                    }
                    break;
                // Any other what value must carry a ProgressMessage in obj, whose position and
                // data update one thumbnail.
                default:
                    if (adapterRef != null && adapterRef.get() != null) {
                        ProgressMessage progressMessage = (ProgressMessage) msg.obj;
                        adapterRef.get().updateThumbnail(progressMessage.position, progressMessage.data, showPlaceholder);
                    }
                    break;
            }
        }
    }

    /**
     * Last step of the button tooltips, run when the settings tooltip is dismissed. It closes the
     * floating view if active, makes the expanded and collapsed containers visible, and anchors a
     * tooltip below the expanded one. It requires fabRecord to exist even though the tooltip
     * targets the container; errors are logged.
     */
    public void showTooltipRecordingWithoutAudioButton() {
        if (fabRecord == null) {
            ScreenRecorderHelper.logWarning(this, "MainActivity.showTooltipRecordingWithoutAudioButton: control is null", false);
        } else {
            try {
                if (AppSettings.getInstance().floatingViewActive) {
                    sendFloatingViewAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT");
                }
                RelativeLayout expandedContainer = (RelativeLayout) findViewById(R.id.expanded_container);
                if (expandedContainer != null) {
                    expandedContainer.setVisibility(View.VISIBLE);
                    RelativeLayout collapsedContainer = (RelativeLayout) findViewById(R.id.collapsed_container);
                    if (collapsedContainer != null) {
                        collapsedContainer.setVisibility(View.VISIBLE);
                    }
                    tooltipHelper.addTooltip(this, expandedContainer, R.string.record_btn_tooltip, Gravity.BOTTOM,
                            new TooltipListener(this, expandedContainer, collapsedContainer));
                    tooltipHelper.show();
                }
            } catch (Throwable th) {
                ScreenRecorderHelper.logError("ursdebug", th);
            }
        }
    }

    /**
     * Re-enables the record buttons, then asks for what is missing in order: storage first, and
     * audio only when recordWithAudio is set. With both in place, it stores the current
     * orientation and hands loaded preferences to ShowRecordingCallback.
     */
    public void beginRecording() {
        setFabsEnabled(true);
        if (!hasStoragePermissions()) {
            checkAndRequestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, EXTERNAL_STORAGE_PERMISION_REQUEST);
        } else if (recordWithAudio && !hasAudioPermissionGranted()) {
            requestAudioPermission();
        } else {
            AdUtils.putValue(this, R.string.settings_key_current_orientation, AppSettings.getInstance().orientation);
            AdUtils.loadPreferences(this, new ShowRecordingCallback(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Folder picker result: a missing Intent or Uri ends handling without error.
        if (REQUEST_CODE_OPEN_DOCUMENT_TREE == requestCode) {
            if (resultData == null) {
                return;
            }
            Uri treeUri = resultData.getData();
            if (treeUri == null) {
                return;
            }
            // Only the read and write grant bits from the result are kept.
            // takePersistableUriPermission keeps access to the tree across app and device
            // restarts, and the adapter then receives the tree as a DocumentFile.
            final int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
            DocumentFile document = DocumentFile.fromTreeUri(this, treeUri);
            if (videoAdapter != null) {
                videoAdapter.addDocument(document);
            }
        } else if (DELETE_VIDEO_REQUEST_CODE == requestCode) {
            ScreenRecorderHelper.logDebug("REQUEST_CODE_ACCESS_FILE");
            // Only RESULT_OK pops an entry; on any other result the pending action stays as the
            // last element. A popped action of type 1 has its path scanned and added to the list,
            // and other types are discarded.
            if (resultCode == RESULT_OK) {
                if (pendingVideos != null && pendingVideos.size() > 0) {
                    PendingAction action = pendingVideos.remove(pendingVideos.size() - 1);
                    if (action.type == 1) {
                        addPath(action.path);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (AppSettings.getInstance().shouldShowAds()) {
            updateFabPositions(hasInMobiBannerCreative());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateScreenRotation();
            }
        }).start();
    }

    /**
     * Preferences load asynchronously. The main UI is built on the UI thread only when the wizard
     * has been shown and is not required again. Otherwise WizardActivity is started if it
     * resolves, and this activity finishes either way.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = false;
        AdUtils.loadPreferences(this, new DialogCallbackHolder() {
            @Override
            public void onPreferences(RecordingPreferences preferences) {
                if (preferences == null) {
                    ScreenRecorderHelper.logWarning(MainActivity.this, "MainActivity.onCreate preferences is null", false);
                    return;
                }
                boolean showMain = preferences.wizardShown && !preferences.wizardRequired;
                if (showMain) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The task is created here but not executed; the storage-permission
                            // result cancels any task that is not RUNNING and executes a fresh
                            // one.
                            loadThumbnailsTask = createVideoLoadTask();
                            setContentView(R.layout.activity_main);
                            created = false;
                            tooltipHelper = new TooltipHelper();
                            // Each button reports back through onFinishInflate once inflated,
                            // which is how fabIds is filled before any status query.
                            fabRecordWithAudio = (SafeFloatingActionButton) findViewById(R.id.fab_record_with_audio);
                            if (fabRecordWithAudio != null) {
                                fabRecordWithAudio.setOnFinishInflateListener(MainActivity.this);
                            }
                            fabRecord = (SafeFloatingActionButton) findViewById(R.id.fab_record);
                            if (fabRecord != null) {
                                fabRecord.setOnFinishInflateListener(MainActivity.this);
                            }
                            fabPause = (SafeFloatingActionButton) findViewById(R.id.fab_pause);
                            if (fabPause != null) {
                                fabPause.setOnFinishInflateListener(MainActivity.this);
                            }
                            adContainer = (RelativeLayout) findViewById(R.id.ad_container);
                            marginNormal = getResources().getDimensionPixelSize(R.dimen.floating_margin);
                            marginBottomAd = getResources().getDimensionPixelSize(R.dimen.floating_margin_bottom_ad);
                            marginBottomAdShown = getResources().getDimensionPixelSize(R.dimen.floating_margin_bottom_ad_shown);
                            ActionBar actionBar = getSupportActionBar();
                            if (actionBar != null) {
                                actionBar.setTitle(getString(R.string.app_name));
                            }
                            // Called for its side effect of refreshing the static
                            // hasAudioPermission.
                            hasAudioPermissionGranted();
                            billingHelper = new BillingHelper(MainActivity.this, BILLING_PUBLIC_KEY);
                            BillingHelper helper = billingHelper;
                            BillingResultHandler setupHandler = new BillingResultHandler(MainActivity.this);
                            // Billing setup can happen only once per helper: a disposed or already
                            // set-up helper throws. If the Play billing service cannot be resolved
                            // or binding throws, the handler gets result 3 at once; otherwise
                            // setupHandler is left to the ServiceConnectionHandler created with
                            // it.
                            helper.checkNotDisposed();
                            if (helper.setupDone) {
                                throw new IllegalStateException("IAB helper is already set up.");
                            }
                            helper.serviceConnection = new ServiceConnectionHandler(helper, setupHandler);
                            try {
                                Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                                serviceIntent.setPackage("com.android.vending");
                                if (!helper.context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
                                    helper.context.bindService(serviceIntent, helper.serviceConnection, Context.BIND_AUTO_CREATE);
                                } else {
                                    setupHandler.onIabSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                setupHandler.onIabSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
                            }
                            // InitRunnable runs on its own thread with this activity.
                            Thread thread = new Thread(new InitRunnable(MainActivity.this));
                            thread.start();
                        }
                    });
                } else {
                    Intent wizardIntent = new Intent(MainActivity.this, WizardActivity.class);
                    if (!ScreenRecorderHelper.isActivityAvailable(MainActivity.this, wizardIntent)) {
                        ScreenRecorderHelper.logWarning(MainActivity.this, "MainActivity.onCreate cannot resolve activity WizardActivity", false);
                    } else {
                        startActivity(wizardIntent);
                    }
                    // finish runs whether or not WizardActivity could be started.
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so selection mode can swap its items later.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup order: cancel the shared load task if it is still live, drop ads from the
        // adapter, cancel notification id 3, and on the legacy API switch system show_touches off
        // if it is on.
        if (loadThumbnailsTask != null && !loadThumbnailsTask.isCancelled()) {
            loadThumbnailsTask.cancel(true);
        }
        if (videoAdapter != null) {
            videoAdapter.removeAds();
        }
        try {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(3);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (ScreenRecorderHelper.isLegacyApi()) {
            try {
                // getInt without a default throws SettingNotFoundException when the setting is
                // absent; that is caught and printed, and the setting is left unchanged.
                int disableTouches = Settings.System.getInt(getContentResolver(), "show_touches");
                if (disableTouches == 1) {
                    Settings.System.putInt(getContentResolver(), "show_touches", 0);
                }
            } catch (Settings.SettingNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home clears the selection: each selected item is unselected in videos, the selection
            // is emptied, the listener is told and the list is redrawn. The title is reset even
            // when nothing was selected.
            case android.R.id.home:
                if (videoAdapter != null && videoAdapter.pendingItems != null && videoAdapter.pendingItems.size() != 0) {
                    if (videoAdapter.videos != null) {
                        for (BaseItem pb : videoAdapter.pendingItems) {
                            videoAdapter.videos.get(videoAdapter.videos.indexOf(pb)).selected = false;
                        }
                    }
                    if (videoAdapter.pendingItems != null) {
                        videoAdapter.pendingItems.clear();
                    }
                    videoAdapter.adapterListener.onSelectionCleared();
                    videoAdapter.notifyDataSetChanged();
                }
                resetTitle();
                break;
            // Delete asks for confirmation. On yes, the selection is drained and matching non-ad
            // videos are removed from the list before DeleteVideosTask runs on them.
            case R.id.action_delete:
                if (videoAdapter != null) {
                    String deleteTitle = getString(R.string.remove_all_selected_videos);
                    SimpleAlertDialog.builder(this)
                            .setMessage(deleteTitle)
                            .setPositiveButton(android.R.string.yes, new Runnable() {
                                @Override
                                public void run() {
                                    ScreenAdapter adapter = videoAdapter;
                                    if (adapter.pendingItems != null && adapter.videos != null) {
                                        List<BaseItem> toDelete = new ArrayList<>();
                                        // Drains the selection from its end, removing one entry
                                        // per pass. The loop therefore ends even when an item is
                                        // missing from videos (pos -1) or is an ad; both are
                                        // dropped from the selection without being deleted.
                                        while (adapter.pendingItems.size() > 0) {
                                            int pos = adapter.videos.indexOf(adapter.pendingItems.get(adapter.pendingItems.size() - 1));
                                            if (pos >= 0) {
                                                BaseItem video = adapter.videos.get(pos);
                                                if (video != null && !video.isAd()) {
                                                    toDelete.add(video);
                                                    adapter.videos.get(pos).selected = false;
                                                    adapter.videos.remove(video);
                                                }
                                            }
                                            // List.remove(Object) drops the first equal element,
                                            // which is the last one unless the selection holds
                                            // duplicates.
                                            adapter.pendingItems.remove(adapter.pendingItems.get(adapter.pendingItems.size() - 1));
                                        }
                                        // Nothing is refreshed or deleted when only ads or missing
                                        // items were selected.
                                        if (!toDelete.isEmpty()) {
                                            adapter.notifyDataSetChanged();
                                            adapter.pendingItems.clear();
                                            adapter.adapterListener.onSelectionCleared();
                                            // The task starts only if the adapter still returns an
                                            // activity.
                                            MainActivity activity = adapter.getActivity();
                                            if (activity != null) {
                                                DeleteVideosTask deleteVideosTask = new DeleteVideosTask(activity, toDelete, new ScreenAdapterCallback(adapter));
                                                deleteVideosTask.execute();
                                            }
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show(getSupportFragmentManager(), "tag");
                }
                break;
            case R.id.action_settings:
                // Settings opens only when the activity resolves; otherwise a warning is logged.
                Intent preferenceIntent = new Intent(this, ScreenRecorderPreferenceActivity.class);
                if (!ScreenRecorderHelper.isActivityAvailable(this, preferenceIntent)) {
                    ScreenRecorderHelper.logWarning(this, "MainActivity.onOptionsItemSelected cannot resolve activity ScreenRecorderPreferenceActivity", false);
                } else {
                    startActivity(preferenceIntent);
                }
                break;
        }
        // Every item, handled or not, also goes to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is read, since the audio request asks for a single permission.
        if (RECORD_AUDIO_PERMISION_REQUEST == requestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                        .remove("isCalibrated")
                        .remove("isNativeType")
                        .remove("isCalibratedOnVer")
                        .apply();
            } else {
                // A denial, or an empty result as when the request is interrupted, flags
                // RECORD_AUDIO through setPreferenceFlag and shows the rationale, on Marshmallow
                // and later only.
                if (ScreenRecorderHelper.isMarshmallowOrLater()) {
                    ScreenRecorderHelper.setPreferenceFlag(MainActivity.this, Manifest.permission.RECORD_AUDIO);
                    showPermissionsRationale();
                }
            }
        } else if (EXTERNAL_STORAGE_PERMISION_REQUEST == requestCode) {
            // The storage branch checks the actual grant state rather than grantResults, so any
            // outcome that leaves read or write missing lands in the denial path.
            if (hasStoragePermissions()) {
                // Audio was requested alongside storage by requestStoragePermissions; if it is
                // still missing, it is flagged.
                if (ScreenRecorderHelper.isMarshmallowOrLater() && !hasAudioPermissionGranted()) {
                    ScreenRecorderHelper.setPreferenceFlag(MainActivity.this, Manifest.permission.RECORD_AUDIO);
                }
                // Queries status only when no query has happened yet or lastQueryTime was reset.
                if (hasRequiredFabs() && lastQueryTime <= 0) {
                    queryRecordingStatus();
                }
                // Builds the list once: it finds the RecyclerView, sets
                // WrapContentLinearLayoutManager, and starts the load task only if that succeeds.
                if (videoAdapter == null) {
                    thumbnailsLoaded = false;
                    recyclerView = (RecyclerView) findViewById(R.id.screen_recycler_view);
                    if (recyclerView == null) {
                        ScreenRecorderHelper.logWarning(this, "MainActivity.initRecyclerView: mRecyclerView is null", false);
                    } else {
                        boolean layoutManagerSet;
                        try {
                            WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
                            recyclerView.setLayoutManager(layoutManager);
                            layoutManagerSet = true;
                        } catch (Throwable th) {
                            ScreenRecorderHelper.logError("ursdebug", th);
                            layoutManagerSet = false;
                        }
                        if (layoutManagerSet) {
                            if (loadThumbnailsTask == null) {
                                loadThumbnailsTask = createVideoLoadTask();
                                loadThumbnailsTask.execute();
                            } else if (loadThumbnailsTask.getStatus() != AsyncTask.Status.RUNNING) {
                                loadThumbnailsTask.cancel(true);
                                loadThumbnailsTask = createVideoLoadTask();
                                loadThumbnailsTask.execute();
                            }
                        }
                    }
                }
                // With ads enabled, bottom margins are updated and the lower buy button is given
                // the banner height for non-premium users. Ads are checked once thumbnails have
                // loaded and no check has run since resume.
                if (AppSettings.getInstance().shouldShowAds()) {
                    updateFabMargins();
                    if (!ScreenRecorderHelper.isPremium()) {
                        Button tempBuyButton = (Button) findViewById(R.id.buy_button_bottom);
                        if (tempBuyButton != null) {
                            FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) tempBuyButton.getLayoutParams());
                            layoutParams.height = (int) getResources().getDimension(R.dimen.appodeal_banner_height);
                        }
                    }
                    if (thumbnailsLoaded && !adsStateChecked) {
                        checkAdsState();
                    }
                }
            } else {
                // Denied path: each of up to three results records or clears its own denial flag.
                // If either storage permission is permanently denied, the request repeats, which
                // checkAndRequestPermissions turns into its settings dialog; otherwise the
                // rationale is shown. Example: WRITE and READ denied with RECORD_AUDIO granted
                // sets two flags and removes the third.
                if (grantResults.length > 0 && ScreenRecorderHelper.isMarshmallowOrLater()) {
                    setSavedPermission(permissions[0], grantResults[0] == PackageManager.PERMISSION_DENIED);
                    if (grantResults.length > 1) {
                        setSavedPermission(permissions[1], grantResults[1] == PackageManager.PERMISSION_DENIED);
                    }
                    if (grantResults.length > 2) {
                        setSavedPermission(permissions[2], grantResults[2] == PackageManager.PERMISSION_DENIED);
                    }
                    if (ScreenRecorderHelper.isPermissionPermanentlyDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ScreenRecorderHelper.isPermissionPermanentlyDenied(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestStoragePermissions();
                    } else {
                        showPermissionsRationale();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing below runs until created is true.
        if (!created) {
            return;
        }
        adsStateChecked = false;
        // Billing inventory is refreshed on every resume once created, before the permission
        // checks.
        checkBillingInventory();
        // Everything else requires all three buttons inflated and storage granted.
        if (hasRequiredFabs() && hasStoragePermissions()) {
            hasAudioPermission = checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            // onFinishInflate may already have queried; in that case this query is skipped.
            if (!statusQueryPending) {
                queryRecordingStatus();
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean tooltipsShown;
            // Missing preferences count as tooltips already shown.
            if (prefs == null) {
                tooltipsShown = true;
            } else {
                tooltipsShown = prefs.getBoolean(getString(R.string.settings_key_tooltip_record_buttons_is_shown), false);
            }
            if (!tooltipsShown) {
                showRecordingTooltips();
            }
            // AppSettings flag 2 is one-shot: it is cleared first, then the purchase flow opens.
            if (AppSettings.getInstance().hasFlag(2)) {
                AppSettings.getInstance().clearFlag(2);
                startPurchaseFlow();
            }
            AdUtils.loadPreferences(this, new DialogCallbackHolder() {
                @Override
                public void onPreferences(RecordingPreferences recordingPreferences) {
                    if (recordingPreferences == null) {
                        ScreenRecorderHelper.logWarning(MainActivity.this, "MainActivity.onResume preferences is null", true);
                        return;
                    }
                    // The floating-button service starts only when all of these hold: the floating
                    // view is inactive, the preference is on, and the recording service is not
                    // running or the button may stay visible while recording. Storage must also be
                    // granted and, on Marshmallow and later, overlays allowed. If startService
                    // throws IllegalStateException, the preference is switched off.
                    if (!AppSettings.getInstance().floatingViewActive) {
                        floatingButtonEnabled = recordingPreferences.showFloatingButton;
                        boolean showFloatingButton = floatingButtonEnabled;
                        if (showFloatingButton) {
                            if (!AppSettings.getInstance().isServiceRunning() || (AppSettings.getInstance().isServiceRunning() && !recordingPreferences.hideFloatingButtonWhileRecording)) {
                                if (hasStoragePermissions()) {
                                    if (ScreenRecorderHelper.isMarshmallowOrLater()) {
                                        if (Settings.canDrawOverlays(MainActivity.this)) {
                                            try {
                                                Intent serviceIntent = new Intent(MainActivity.this, FloatingViewService.class);
                                                serviceIntent.setAction("ACTION_INIT");
                                                startService(serviceIntent);
                                            } catch (IllegalStateException ex) {
                                                AdUtils.putValue(MainActivity.this, R.string.settings_key_show_floating_button, false);
                                            }
                                        }
                                    } else {
                                        Intent serviceIntent = new Intent(MainActivity.this, FloatingViewService.class);
                                        serviceIntent.setAction("ACTION_INIT");
                                        startService(serviceIntent);
                                    }
                                }
                            }
                        }
                    }
                    prefOverlayEnabled = recordingPreferences.overlayEnabled;
                    prefShowCountdown = recordingPreferences.showCountdown;
                    // AppSettings flag 1 is one-shot as well; the rate dialog is offered only if
                    // it has not been shown before.
                    boolean rate = AppSettings.getInstance().hasFlag(1);
                    if (rate) {
                        AppSettings.getInstance().clearFlag(1);
                        if (!recordingPreferences.rateDialogShown) {
                            final DialogFragment rateDialog = new RateDialog();
                            rateDialog.setCancelable(false);
                            // The dialog is shown only while the activity is active, but
                            // settings_key_rate_dialog_is_shown is written true either way.
                            if (SimpleMainActivity.active) {
                                try {
                                    rateDialog.show(getSupportFragmentManager(), null);
                                } catch (Throwable th) {
                                    ScreenRecorderHelper.logError("ursdebug", th);
                                }
                            }
                            AdUtils.putValue(MainActivity.this, R.string.settings_key_rate_dialog_is_shown, true);
                        }
                    }
                }
            });
            // Ads are checked on every qualifying resume; clearing statusQueryPending lets a later
            // onResume query again.
            checkAdsState();
            statusQueryPending = false;
        } else if (permissionDenied) {
            permissionDenied = false;
            lastQueryTime = 0;
            requestStoragePermissions();
        }
    }

    @Override
    public void onStart() {
        // Refreshes billing inventory, marks this activity active, subscribes it to recorder
        // events through ObservableHolder and attaches it to AdManager.
        super.onStart();
        checkBillingInventory();
        SimpleMainActivity.active = true;
        ObservableHolder.observable.addObserver(this);
        dataManager = AdManager.INSTANCE;
        dataManager.attach(this);
    }

    @Override
    public void onStop() {
        // active goes false before super.onStop, so methods guarded by it skip their dialogs and
        // toasts from here on; System.gc only requests a collection.
        SimpleMainActivity.active = false;
        System.gc();
        super.onStop();
    }

    /**
     * True only when all three button ids have been reported through onFinishInflate.
     */
    public final boolean hasRequiredFabs() {
        if (fabIds == null) {
            return false;
        }
        return fabIds.contains(R.id.fab_pause) && fabIds.contains(R.id.fab_record) && fabIds.contains(R.id.fab_record_with_audio);
    }

    /**
     * True if any of the three button references is null.
     */
    public final boolean fabsMissing() {
        return fabRecordWithAudio == null || fabRecord == null || fabPause == null;
    }

    /**
     * Restores normal mode: delete hidden, settings shown, up arrow removed, app title back. It is
     * skipped when there is no action bar and requires optionsMenu to exist.
     */
    public final void resetTitle() {
        if (getSupportActionBar() != null) {
            optionsMenu.findItem(R.id.action_delete).setVisible(false);
            optionsMenu.findItem(R.id.action_settings).setVisible(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setTitle(R.string.app_name);
            titleShown = true;
        }
    }

    /**
     * Marks ads as checked and refreshes buy buttons and margins. It then either tears ads down
     * or, if the SDK is initialized, sets up the banner and reloads native ads.
     */
    public final void checkAdsState() {
        adsStateChecked = true;
        setupBuyButtons();
        updateFabMargins();
        ScreenRecorderHelper.logDebug("checkAdsState SHOULD SHOW ADS" + (AppSettings.getInstance().shouldShowAds() && inMobiInitialized));
        // Ads off: banner refresh is stopped, native ads are dropped, and ad rows are removed from
        // the list.
        if (!AppSettings.getInstance().shouldShowAds()) {
            if (bannerAd != null) {
                bannerAd.setEnableAutoRefresh(false);
                bannerAd.setRefreshInterval(0);
            }
            if (nativeAds != null) {
                nativeAds.clear();
            }
            if (videoAdapter != null) {
                videoAdapter.removeAds();
            }
        } else if (inMobiInitialized) {
            // The first run creates a 350 by 50 dp banner at the bottom centre; at density 2.0
            // that is 700 by 100 px. Errors are logged, and bannerAd stays assigned, so later
            // checks take the reposition branch.
            if (bannerAd == null) {
                if (bannerAd == null) {
                    bannerAd = new InMobiBanner(this, INMOBI_BANNER_PLACEMENT_ID);
                    try {
                        if (bannerAd != null) {
                            int heightDp = 50;
                            int widthDp = 350;
                            final RelativeLayout.LayoutParams adParams =
                                    new RelativeLayout.LayoutParams(dpToPx(widthDp), dpToPx(heightDp));
                            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            bannerAd.setLayoutParams(adParams);
                        }
                        bannerAd.setListener(new AdBannerListener(MainActivity.this));
                        adContainer.addView(bannerAd);
                        bannerAd.setRefreshInterval(20);
                        bannerAd.load();
                    } catch (Exception e) {
                        ScreenRecorderHelper.logError("ursdebug", e);
                    }
                }
            } else {
                // An existing banner only moves the buttons, according to whether it shows a
                // creative.
                updateFabPositions(hasInMobiBannerCreative());
            }
            // Native ads reload on every check while ads are enabled and the SDK is initialized.
            reloadNativeAds();
        }
    }

    /**
     * A banner counts as shown only once it reports a non-empty creative id.
     */
    public final boolean hasInMobiBannerCreative() {
        return bannerAd != null && bannerAd.getCreativeId() != null && !bannerAd.getCreativeId().isEmpty();
    }

    /**
     * Opens the system folder picker asking for write access; if no activity resolves or launching
     * throws, it only logs.
     */
    public void openDocumentTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (ScreenRecorderHelper.isActivityAvailable(this, intent)) {
            try {
                startActivityForResult(intent, REQUEST_CODE_OPEN_DOCUMENT_TREE);
            } catch (Throwable th) {
                ScreenRecorderHelper.logError("ursdebug", th);
            }
        } else {
            ScreenRecorderHelper.logWarning(this, "MainActivity.openDocumentTree: cannot resolve intent Intent.ACTION_OPEN_DOCUMENT_TREE", false);
        }
    }

    /**
     * Two debounces apply: the helper's shared one through isDebounced and markStartTime, then
     * this activity's own 1000 ms window. Without network a message is shown, and with an unready
     * helper a toast appears. Otherwise pro_version is bought with request code 10001 and payload
     * premium, which isPremiumPayload checks for.
     */
    public final void startPurchaseFlow() {
        if (ScreenRecorderHelper.isDebounced()) {
            return;
        }
        ScreenRecorderHelper.markStartTime();
        if (!ScreenRecorderHelper.isNetworkConnected(this)) {
            DialogHolder.showMessage(this, getString(R.string.check_your_internet_connection));
            return;
        }
        // debounce to ensure that the buying dialog doesn't open more than once
        if (billingHelper == null || (lastPurchaseCheck + 1000 > System.currentTimeMillis())) {
            return;
        }
        lastPurchaseCheck = System.currentTimeMillis();
        try {
            if (!billingHelper.isReady()) {
                if (SimpleMainActivity.active) {
                    ScreenRecorderHelper.cancelToast();
                    ScreenRecorderHelper.showToast(this, R.string.account_error);
                }
            } else {
                billingHelper.launchPurchaseFlow(
                        this, "pro_version", 10001, new PurchaseListener(this), "premium");
            }
        } catch (Throwable th) {
            Logger2.logException(th);
            ScreenRecorderHelper.logError("ursdebug", th);
            if (SimpleMainActivity.active) {
                ScreenRecorderHelper.showToast(this, R.string.account_error);
            }
        }
    }

    /**
     * True only when the developer payload equals premium, the payload that startPurchaseFlow
     * sends.
     */
    public final boolean isPremiumPayload(PurchasePayload payload) {
        String developerPayload = payload.developerPayload;
        String message = "Payload: " + developerPayload;
        return developerPayload.equals("premium");
    }

    /**
     * Uses the cached premium value when preferences are cached; otherwise it reads
     * settings_key_is_premium with default false, treating a non-Boolean value as false. Both
     * paths set IntentKeys.isPremium and post SetupRunnable to the UI thread.
     */
    public final void refreshPremiumState() {
        Boolean premium = null;
        if (AdUtils.getCache(this).preferences != null) {
            premium = AdUtils.getCache(this).preferences.premium;
        }
        if (premium != null) {
            IntentKeys.isPremium = premium;
            runOnUiThread(new SetupRunnable(this));
        } else {
            AdUtils.getValue(this, R.string.settings_key_is_premium, Boolean.valueOf(false), new DialogCallbackHolder() {
                @Override
                public void onValue(Object data) {
                    if (ScreenRecorderHelper.isExactClass(data, Boolean.class)) {
                        setPremium(((Boolean) data).booleanValue());
                    } else {
                        setPremium(false);
                    }
                }
            });
        }
    }

    public final void setPremium(boolean result) {
        IntentKeys.isPremium = result;
        runOnUiThread(new SetupRunnable(this));
    }

    /**
     * Inventory is queried only after billing setup has finished and billing is supported.
     */
    public final void checkBillingInventory() {
        if (billingHelper == null) {
            return;
        }
        if (billingHelper.setupDone && billingHelper.billingSupported) {
            billingHelper.queryInventoryAsync(billingListener);
        }
    }

    /**
     * Allows at most one query per 250 ms: after a query at t=1000, a call at t=1200 returns
     * because 1000 + 250 > 1200, while a call at t=1250 proceeds. The timestamp is taken before
     * preferences load.
     */
    public final void queryRecordingStatus() {
        if (lastQueryTime + 250 > System.currentTimeMillis()) {
            return;
        }
        lastQueryTime = System.currentTimeMillis();
        AdUtils.loadPreferences(this, new DialogCallbackHolder() {
            @Override
            public void onPreferences(RecordingPreferences recordingPreferences) {
                if (recordingPreferences == null) {
                    ScreenRecorderHelper.logWarning(MainActivity.this, "MainActivity.queryRecordingStatus preferences is null", true);
                    return;
                }
                if (recordingPreferences.useDefaultRecordingMethod) {
                    Intent queryIntent = new Intent(MainActivity.this, ScreenRecorderService.class);
                    queryIntent.setAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_QUERY_STATUS");
                    startScreenRecorderService(queryIntent);
                } else {
                    queryRecordingVariantStatus();
                }
            }
        });
    }

    /**
     * Storage and audio are requested together under the storage code, so that result handler can
     * see up to three entries.
     */
    public final void requestStoragePermissions() {
        String[] permissionsRequired = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        };
        checkAndRequestPermissions(permissionsRequired, EXTERNAL_STORAGE_PERMISION_REQUEST);
    }

    public final void requestAudioPermission() {
        String[] permissionsRequired = new String[]{
                Manifest.permission.RECORD_AUDIO
        };
        checkAndRequestPermissions(permissionsRequired, RECORD_AUDIO_PERMISION_REQUEST);
    }

    /**
     * The scroll is posted to the UI thread, so callers on any thread can use this; with no
     * RecyclerView it only logs.
     */
    public void scrollRecyclerToTop() {
        if (recyclerView == null) {
            ScreenRecorderHelper.logWarning(this, "MainActivity.scrollRecyclerToTop: mRecyclerView is null", false);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * The bottom margin is chosen by screen size and premium state and written straight into each
     * button's layout params. Nothing changes unless all three buttons exist.
     */
    public final void updateFabMargins() {
        if (fabsMissing()) {
            return;
        }
        float margin;
        if (ScreenRecorderHelper.isSmallScreen(this)) {
            if (ScreenRecorderHelper.isPremium()) {
                margin = getResources().getDimension(R.dimen.floating_margin_bottom_premium);
            } else {
                margin = getResources().getDimension(R.dimen.floating_margin_bottom_ad);
            }
        } else {
            if (ScreenRecorderHelper.isPremium()) {
                margin = getResources().getDimension(R.dimen.floating_margin_bottom_large_premium);
            } else {
                margin = getResources().getDimension(R.dimen.floating_margin_bottom_large_ad);
            }
        }
        if (fabRecord != null) {
            FrameLayout.LayoutParams recordLayoutParams = (FrameLayout.LayoutParams) fabRecord.getLayoutParams();
            recordLayoutParams.bottomMargin = (int) margin;
        }
        if (fabRecordWithAudio != null) {
            FrameLayout.LayoutParams recordWithAudioLayoutParams = (FrameLayout.LayoutParams) fabRecordWithAudio.getLayoutParams();
            recordWithAudioLayoutParams.bottomMargin = (int) margin;
        }
        if (fabPause != null) {
            FrameLayout.LayoutParams recordPauseLayoutParams = (FrameLayout.LayoutParams) fabPause.getLayoutParams();
            recordPauseLayoutParams.bottomMargin = (int) margin;
        }
    }

    /**
     * Runs off the UI thread from onConfigurationChanged. Rotation 90 or 270 stores landscape and
     * 0 or 180 stores portrait in AppSettings.orientation; any failure is logged.
     */
    public final void updateScreenRotation() {
        try {
            final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return;
            }
            final Display display = windowManager.getDefaultDisplay();
            if (display == null) {
                return;
            }
            final int orientation = display.getRotation();
            if (orientation == Surface.ROTATION_90
                    || orientation == Surface.ROTATION_270) {
                AppSettings.getInstance().orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
            if (orientation == Surface.ROTATION_180
                    || orientation == Surface.ROTATION_0) {
                AppSettings.getInstance().orientation = Configuration.ORIENTATION_PORTRAIT;
            }
        } catch (Throwable th) {
            ScreenRecorderHelper.logError("ursdebug", th);
        }
    }

    /**
     * Shown only while active. OK asks for storage and audio again; Cancel sets permissionDenied
     * so the next onResume repeats the request.
     */
    public final void showPermissionsRationale() {
        if (!SimpleMainActivity.active) {
            return;
        }
        SimpleAlertDialog.builder(this)
                .setMessage(getString(R.string.some_special_permissions_required))
                .setPositiveButton(android.R.string.ok, new Runnable() {
                    @Override
                    public void run() {
                        requestStoragePermissions();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new Runnable() {
                    @Override
                    public void run() {
                        permissionDenied = true;
                    }
                })
                .show(getSupportFragmentManager(), null);
    }

    /**
     * Runs only with storage granted and no recording started, at most once per 1000 ms. The
     * notification Intent is sent only for the default recording method.
     */
    public final void showNotification() {
        if (hasStoragePermissions() && !AppSettings.getInstance().recordingStarted) {
            long curTime = System.currentTimeMillis();
            if (this.lastNotificationTime + 1000 > curTime) {
                return;
            }
            this.lastNotificationTime = System.currentTimeMillis();
            AdUtils.loadPreferences(this, new DialogCallbackHolder() {
                @Override
                public void onPreferences(RecordingPreferences recordingPreferences) {
                    if (recordingPreferences == null) {
                        ScreenRecorderHelper.logWarning(MainActivity.this, "MainActivity.showNotification preferences is null", true);
                        return;
                    }
                    if (recordingPreferences.useDefaultRecordingMethod) {
                        Intent notificationIntent = new Intent(MainActivity.this, ScreenRecorderService.class);
                        notificationIntent.setAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_SHOW_NOTIFICATION_WITH_AUDIO");
                        startScreenRecorderService(notificationIntent);
                    }
                }
            });
        }
    }

    /**
     * Finds each buy button once and attaches its click listener. Visibility is updated only when
     * both buttons exist: GONE for premium users, VISIBLE otherwise.
     */
    public final void setupBuyButtons() {
        if (buyButtonBottom == null) {
            buyButtonBottom = (Button) findViewById(R.id.buy_button_bottom);
            if (buyButtonBottom != null) {
                buyButtonBottom.setOnClickListener(new MainActivityClickListener(this));
            }
        }
        if (buyButton == null) {
            buyButton = (Button) findViewById(R.id.buy_button);
            if (buyButton != null) {
                buyButton.setOnClickListener(new BuyButtonListener(this));
            }
        }

        if (buyButtonBottom != null && buyButton != null) {
            int visibility = View.VISIBLE;

            if (ScreenRecorderHelper.isPremium()) {
                visibility = View.GONE;
            }

            buyButton.setVisibility(visibility);
            buyButtonBottom.setVisibility(visibility);
        }
    }

    /**
     * The pause and with-audio buttons take the side margin on the right, the plain record button
     * on the left. The bottom margin grows to marginBottomAdShown when a banner creative is
     * present.
     */
    public final void updateFabPositions(boolean hasInMobiBannerCreative) {
        int marginBottom = marginBottomAd;
        if (hasInMobiBannerCreative) {
            marginBottom = marginBottomAdShown;
        }
        if (fabPause != null) {
            fabPause.setMargins(0, 0, marginNormal, marginBottom);
        }
        if (fabRecord != null) {
            fabRecord.setMargins(marginNormal, 0, 0, marginBottom);
        }
        if (fabRecordWithAudio != null) {
            fabRecordWithAudio.setMargins(0, 0, marginNormal, marginBottom);
        }
    }

    /**
     * The shown flag is saved first, so the tooltips do not repeat even if the sequence is
     * interrupted. Tooltips go on the two record buttons and the settings item; dismissing the
     * settings one continues with showTooltipRecordingWithoutAudioButton.
     */
    public final void showRecordingTooltips() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            prefs.edit().putBoolean(getString(R.string.settings_key_tooltip_record_buttons_is_shown), true).apply();
        }
        if (fabRecordWithAudio != null) {
            tooltipHelper.addTooltip(this, fabRecordWithAudio, R.string.screen_recording_with_audio, Gravity.TOP);
        }
        if (fabRecord != null) {
            tooltipHelper.addTooltip(this, fabRecord, R.string.screen_recording_without_audio, Gravity.TOP);
        }
        View view = findViewById(R.id.action_settings);
        if (view != null) {
            tooltipHelper.addTooltip(this, view, R.string.change_the_settings, Gravity.BOTTOM, new ChoiceDialog.ChoiceListener() {
                @Override
                public void onDismissed(ChoiceDialog dialog) {
                    showTooltipRecordingWithoutAudioButton();
                }
            });
        }
        tooltipHelper.show();
    }

    /**
     * While active and without storage, it shows a toast and stops. It does nothing if the record
     * activity is already open; otherwise it starts RecordActivity without animation, passing
     * recordWithAudio as EXTRA_RECORD_WITH_AUDIO.
     */
    public final void startRecordActivity() {
        if (SimpleMainActivity.active && !hasStoragePermissions()) {
            ScreenRecorderHelper.showToast(this, R.string.some_special_permissions_required);
            return;
        }
        if (ScreenRecorderHelper.isRecordActivityOpen()) {
            return;
        }
        Intent nIntent = new Intent(this, RecordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).setAction("us.drabevan.screen.REC_ACTION").putExtra("EXTRA_RECORD_WITH_AUDIO", recordWithAudio);
        startActivity(nIntent);
    }

    /**
     * Sends ACTION_STOP and marks AppSettings as not recording at once, without waiting for the
     * service.
     */
    public final void stopRecordingService() {
        Intent nIntent = new Intent(MainActivity.this, ScreenRecorderService.class);
        nIntent.setAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_STOP");
        startScreenRecorderService(nIntent);
        AppSettings.getInstance().isRecording = false;
    }

    /**
     * Preferences load first. Then, on the legacy API, show_touches is reset to 0 if both the
     * preference and showTouchesEnabled are true, and the recording stops by the configured
     * method.
     */
    public final void stopRecordingFromPrefs() {
        AdUtils.loadPreferences(this, new DialogCallbackHolder() {
            @Override
            public void onPreferences(RecordingPreferences recordingPreferences) {
                if (recordingPreferences == null) {
                    ScreenRecorderHelper.logWarning(MainActivity.this, "MainActivity.stopVariant preferences is null", true);
                    return;
                }
                if (recordingPreferences.showTouches && showTouchesEnabled
                        && ScreenRecorderHelper.isLegacyApi()) {
                    Settings.System.putInt(getContentResolver(), "show_touches", 0);
                }
                if (recordingPreferences.useDefaultRecordingMethod) {
                    stopRecordingService();
                } else {
                    stopRecordingVariant();
                }
            }
        });
    }

    /**
     * Only the two record buttons are toggled; the pause button is left as it is.
     */
    public final void setFabsEnabled(boolean enabled) {
        if (fabRecord != null) {
            fabRecord.setEnabled(enabled);
        }
        if (fabRecordWithAudio != null) {
            fabRecordWithAudio.setEnabled(enabled);
        }
    }

    /**
     * Observer callback for recorder events: an Intent carries service actions, a RecorderEvent
     * carries app events, and anything else is logged.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data == null) {
            ScreenRecorderHelper.logWarning(this, "MainActivity.update: data is null", false);
            return;
        }
        if (ScreenRecorderHelper.isExactClass(data, Intent.class)) {
            Intent intent = (Intent) data;
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                // Exit request: an active recording is stopped and the activity finished. Then,
                // unless an operation is in progress, the floating view is closed and the activity
                // finished; otherwise the user is asked to wait.
                case "us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT":
                    if (AppSettings.getInstance().recordingStarted) {
                        stopRecordingService();
                        finish();
                    }
                    if (!AppSettings.getInstance().operationInProgress) {
                        if (AppSettings.getInstance().floatingViewActive) {
                            AppSettings.getInstance().floatingViewActive = false;
                        }
                        sendFloatingViewAction("us.drabevan.screen.service.ScreenRecorderService.ACTION_CANCEL_NOTIFICATION_AND_EXIT");
                        finish();
                    } else {
                        ScreenRecorderHelper.cancelToast();
                        ScreenRecorderHelper.showShortToast(this, R.string.wait_the_last_operation);
                    }
                    break;
                // Status reply: four boolean extras, each false when absent, feed updateControls.
                case "us.drabevan.screen.service.ScreenRecorderService.ACTION_QUERY_STATUS_RESULT":
                    boolean isRecording = intent.getBooleanExtra("us.drabevan.screen.service.ScreenRecorderService.EXTRA_QUERY_RESULT_RECORDING", false);
                    boolean isPaused = intent
                            .getBooleanExtra("us.drabevan.screen.service.ScreenRecorderService.EXTRA_QUERY_RESULT_PAUSING", false);
                    boolean isCounting = intent.getBooleanExtra(
                            "us.drabevan.screen.service.ScreenRecorderService.EXTRA_QUERY_RESULT_COUNTING", false);
                    boolean showError = intent.getBooleanExtra(
                            "us.drabevan.screen.service.ScreenRecorderService.EXTRA_DID_NOT_WORK_OUT", false);
                    updateControls(isRecording, isPaused, isCounting, showError);
                    break;
                default:
                    ScreenRecorderHelper.logWarning(this, "MainActivity.update: unknown action " + action, false);
                    break;
            }
        } else if (ScreenRecorderHelper.isExactClass(data, RecorderEvent.class)) {
            RecorderEvent event = (RecorderEvent) data;
            switch (event.action) {
                case "NEED_AUDIO_PERMISSION":
                    // Uses the cached hasAudioPermission rather than checking again.
                    if (!hasAudioPermission) {
                        requestAudioPermission();
                    }
                    break;
                case "MOVE_TASK_TO_BACK":
                    // Only while active: dismisses any DialogHolder dialog and moves the task to
                    // the background on the UI thread.
                    if (SimpleMainActivity.active) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DialogHolder.dismiss(MainActivity.this);
                                    moveTaskToBack(false);
                                } catch (Throwable th) {
                                    ScreenRecorderHelper.logError("ursdebug", th);
                                }
                            }
                        });
                    }
                    break;
                case "NEW_VIDEO_CREATED":
                    // Events within 500 ms of the last handled one are dropped: after one handled
                    // at 10,000 ms, one at 10,300 is ignored and one at 10,500 is handled. Android
                    // 10 and later add the event's Uri. Older versions add its path or, with no
                    // path, read settings_key_output_file through SettingsCallback. Controls reset
                    // to idle unless a recording is still running.
                    if (lastNewVideoTime + 500 <= System.currentTimeMillis()) {
                        lastNewVideoTime = System.currentTimeMillis();
                        ScreenRecorderHelper.logDebug("onNewVideoCreated");
                        if (ScreenRecorderHelper.isAndroid10OrLater()) {
                            if (event.uri != null) {
                                ScreenRecorderHelper.logDebug("videoUri is NOT NULL " + event.uri);
                                if (videoAdapter != null) {
                                    videoAdapter.addUri(event.uri);
                                }
                            }
                            if (!AppSettings.getInstance().isRecording) {
                                updateControls(false, false, false, false);
                            }
                        } else {
                            if (TextUtils.isEmpty(event.path)) {
                                ScreenRecorderHelper.logDebug("Trying to get settings_key_output_file for new video");
                                AdUtils.getValue(this, R.string.settings_key_output_file, "", new SettingsCallback(this));
                            } else {
                                addPath(event.path);
                            }
                            if (!AppSettings.getInstance().isRecording) {
                                updateControls(false, false, false, false);
                            }
                        }
                    }
                    break;
                case "UPDATE_VIDEO_ARRAY_ADAPTER_WITH_AD":
                    // Ads are inserted only when an adapter exists, no recording runs and the
                    // adapter is not busy; a busy adapter ends update() at once.
                    if (videoAdapter != null && !AppSettings.getInstance().isRecording) {
                        if (adapterBusy) {
                            return;
                        }
                        videoAdapter.insertAds();
                    }
                    break;
                case "RECREATE_ACTIVITY":
                    // The adapter and layout manager are detached from the list before recreate().
                    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.screen_recycler_view);
                    if (recyclerView != null) {
                        recyclerView.setAdapter(null);
                        recyclerView.setLayoutManager(null);
                    }
                    recreate();
                    break;
            }
        } else {
            ScreenRecorderHelper.logWarning(this, "MainActivity.update: unknown data " + data.getClass(), false);
        }
    }

    /**
     * Refreshes the static flag and returns it.
     */
    public final boolean hasAudioPermissionGranted() {
        hasAudioPermission = checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED;
        return hasAudioPermission;
    }

    /**
     * Both READ and WRITE external storage must be granted.
     */
    public final boolean hasStoragePermissions() {
        return checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED && checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public final void initInMobiSdk() {
        // Runs only when ads should show; the consent object marks GDPR consent as available. If
        // init throws, inMobiInitialized stays false and adLoadRunnable is not built.
        if (AppSettings.getInstance().shouldShowAds()) {
            switch (AD_NETWORK) {
                case "AD_NETWORK_APPODEAL":
                    final JSONObject consent = new JSONObject();
                    try {
                        consent.put("gdpr_consent_available", true);
                        InMobiSdk.init(MainActivity.this, INMOBI_ACCOUNT_ID, consent);
                        inMobiInitialized = true;
                    } catch (JSONException | IllegalArgumentException e) {
                        inMobiInitialized = false;
                        ScreenRecorderHelper.logError("ursdebug", e);
                        return;
                    }
                    adLoadRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (nativeAds != null && nativeAds.size() > 0) {
                                    nativeAds.get(0).load();
                                }
                            } catch (Exception e) {
                                ScreenRecorderHelper.logError("ursdebug", e);
                            } finally {
                                adHandler = null;
                            }
                        }
                    };
                    break;
            }
        }
    }

    /**
     * Rebuilds native ads. It returns without an adapter or while already loading; otherwise it
     * cancels a pending adLoadRunnable, clears recycled views, redraws, and sizes the ad list from
     * the non-ad videos.
     */
    public final void reloadNativeAds() {
        if (videoAdapter == null) {
            return;
        }
        if (nativeAdsLoading) {
            return;
        }
        nativeAdsLoading = true;
        if (adHandler != null && adLoadRunnable != null) {
            adHandler.removeCallbacks(adLoadRunnable);
            adHandler = null;
        }
        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }
        videoAdapter.notifyDataSetChanged();
        int nativeAdCount = 1;
        if (videoAdapter.videos != null) {
            int dataLength = 0;
            for (BaseItem video : videoAdapter.videos) {
                if (video != null && !video.isAd()) {
                    dataLength++;
                }
            }
            String message = "appodeal: data length: " + dataLength;
            // One ad per two videos, rounded down, with a minimum of one: 5 videos give floor(5 /
            // 2) = 2 ads, while 1 video gives 0, so the default of 1 stays.
            int adsForVideos = (int) Math.floor(dataLength * 1.0 / 2.0);
            if (adsForVideos > 0) {
                nativeAdCount = adsForVideos;
            }
        }
        synchronized (nativeAdsLock) {
            int nativeAdsToLoad = nativeAdCount;
            if (nativeAds != null) {
                // Old ads are destroyed before being dropped; of the new ads, only the first is
                // loaded here.
                for (int i = 0; i < nativeAds.size(); i++) {
                    nativeAds.get(i).destroy();
                }
                nativeAds.clear();
            } else {
                nativeAds = new ArrayList<>();
            }
            for (int j = 0; j < nativeAdsToLoad; j++) {
                if (nativeAds != null) {
                    nativeAds.add(new InMobiNative(MainActivity.this, INMOBI_NATIVE_PLACEMENT_ID, new NativeAdListener(MainActivity.this)));
                }
            }
            if (nativeAds != null && nativeAds.size() > 0) {
                nativeAds.get(0).load();
            }
            // The loading flag is cleared inside the lock before waiters are woken.
            nativeAdsLoading = false;
            nativeAdsLock.notifyAll();
        }
    }

    /**
     * Rounds dp times screen density: 50 dp at density 2.625 is 131.25, so 131 px.
     */
    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Starts the pre-recording dialog chain: DialogsCallback receives the preferences and posts
     * DialogsRunnable, while the record buttons are re-enabled right away.
     */
    public final void showDialoguesBeforeRecording(boolean withAudio) {
        AdUtils.loadPreferences(this, new DialogsCallback(this, withAudio));
        setFabsEnabled(true);
    }

    /**
     * Before Android 10 the task receives the current video files; from Android 10 on it gets
     * null.
     */
    public final RecordingLoadTask createVideoLoadTask() {
        File[] files = !ScreenRecorderHelper.isAndroid10OrLater() ? ScreenRecorderHelper.getVideoFiles(this) : null;
        return new RecordingLoadTask(this, files, new CheckoutListener(this));
    }

    /**
     * Only a resolvable service is started. Oreo and later start it in the foreground with the
     * foreground extra set; if that throws, the failure is logged and the start is tried once more
     * without a catch. An unresolvable service shows the unable-to-record message while active.
     */
    public final void startScreenRecorderService(Intent intent) {
        if (ScreenRecorderHelper.isServiceAvailable(this, intent)) {
            if (ScreenRecorderHelper.isOreoOrLater()) {
                try {
                    intent.putExtra(IntentKeys.foregroundExtra, true);
                    startForegroundService(intent);
                } catch (Exception e) {
                    Logger2.log("MainActivity.startScreenRecorderService");
                    Logger2.logException(e);
                    startForegroundService(intent);
                }
            } else {
                startService(intent);
            }
        } else {
            if (SimpleMainActivity.active) {
                DialogHolder.dismiss(this);
                DialogHolder.showMessage(this, getString(R.string.alert_unable_to_record));
            }
            ScreenRecorderHelper.logWarning(this, "MainActivity.startScreenRecorderService: cannot resolve service ScreenRecorderService", false);
        }
    }

    /**
     * Forwards an action to FloatingViewService only with storage granted and the floating-button
     * preference on (default false). On Marshmallow and later, overlays must also be allowed, and
     * an IllegalStateException from startService turns the preference off.
     */
    public final void sendFloatingViewAction(final String action) {
        if (!hasStoragePermissions()) {
            return;
        }
        AdUtils.getValue(this, R.string.settings_key_show_floating_button, Boolean.valueOf(false), new DialogCallbackHolder() {
            @Override
            public void onValue(Object value) {
                if ((Boolean) value) {
                    if (ScreenRecorderHelper.isMarshmallowOrLater()) {
                        if (Settings.canDrawOverlays(MainActivity.this)) {
                            try {
                                Intent intent = new Intent(MainActivity.this, FloatingViewService.class);
                                intent.setAction(action);
                                startService(intent);
                            } catch (IllegalStateException e) {
                                AdUtils.putValue(MainActivity.this, R.string.settings_key_show_floating_button, false);
                            }
                        }
                    } else {
                        Intent intent = new Intent(MainActivity.this, FloatingViewService.class);
                        intent.setAction(action);
                        startService(intent);
                    }
                }
            }
        });
    }

    /**
     * Selection mode: the first non-zero count swaps settings for delete, shows a clear icon on
     * the up button and clears titleShown. The title then shows the count, so 3 selected items
     * give 3. A count of 0 restores normal mode once.
     */
    @Override
    public void onSelectionChanged(int deleteCount) {
        if (deleteCount > 0) {
            if (titleShown && getSupportActionBar() != null) {
                ActionBar actionBar = getSupportActionBar();
                optionsMenu.findItem(R.id.action_settings).setVisible(false);
                optionsMenu.findItem(R.id.action_delete).setVisible(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.action_clear);
                titleShown = false;
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("" + deleteCount);
            }
        } else if (!titleShown) {
            resetTitle();
        }
    }

    /**
     * Deletes one item. A null result means the item is gone: it leaves the list, a toast
     * confirms, and the next queued consent is shown. A non-null result is a list of actions that
     * need consent, and it is queued. Exceptions in the handler are logged.
     */
    public void startDeleteAsyncTask(final BaseItem item) {
        ScreenRecorderHelper.logDebug("startDeleteAsyncTask");
        DeleteVideosTask deleteVideosTask = new DeleteVideosTask(this, Collections.singletonList(item), new AsyncTaskBase.FileMoveListener() {
            @Override
            public void onFinished(Object finish) {
                List<PendingAction> actions = (List<PendingAction>) finish;
                try {
                    if (actions == null) {
                        ScreenRecorderHelper.logDebug("onFinished is ok");
                        if (videoAdapter != null) {
                            videoAdapter.removeItem(item);
                        }
                        ScreenRecorderHelper.showShortToast(MainActivity.this, R.string.video_deleted);
                        showNextPendingDeletion();
                    } else {
                        queueVideosForDeletion(actions);
                    }
                } catch (Exception ex) {
                    Logger2.logException(ex);
                }
            }

            @Override
            public void onCancelled() {

            }
        });
        deleteVideosTask.execute();
    }

    /**
     * Launches consent for the newest pending action. The entry stays until onActivityResult sees
     * RESULT_OK, and a send failure is only printed.
     */
    public void showNextPendingDeletion() {
        if (pendingVideos != null && pendingVideos.size() > 0) {
            try {
                PendingAction action = pendingVideos.get(pendingVideos.size() - 1);
                startIntentSenderForResult(action.intentSender, DELETE_VIDEO_REQUEST_CODE, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized on the activity. New actions go on the end, so the last one added is shown
     * first.
     */
    public synchronized void queueVideosForDeletion(List<PendingAction> actions) {
        ScreenRecorderHelper.logDebug("addVideoToActionFromUser");
        if (pendingVideos == null) {
            pendingVideos = new ArrayList<>();
        }
        pendingVideos.addAll(actions);
        showNextPendingDeletion();
    }

    /**
     * Checks storage, then audio if wanted, stores the choice in recordWithAudio and starts the
     * dialog chain through DialogsCallback.
     */
    public void startRecording(boolean withAudio) {
        if (!hasStoragePermissions()) {
            requestStoragePermissions();
            return;
        }
        if (withAudio && !hasAudioPermissionGranted()) {
            requestAudioPermission();
            return;
        }
        recordWithAudio = withAudio;
        AdUtils.loadPreferences(this, new DialogsCallback(this, true));
        setFabsEnabled(true);
    }

    /**
     * Checks run in order: storage, audio if wanted, no recording already started, no operation in
     * progress. The record buttons are then disabled while StorageCheckCallback measures free
     * space for the cached selected storage.
     */
    public void prepareStartRecording(boolean withAudio) {

        if (!hasStoragePermissions()) {
            requestStoragePermissions();
            return;
        }
        if (withAudio && !hasAudioPermissionGranted()) {
            requestAudioPermission();
            return;
        }
        if (AppSettings.getInstance().recordingStarted) {
            return;
        }
        if (AppSettings.getInstance().operationInProgress) {
            ScreenRecorderHelper.cancelToast();
            ScreenRecorderHelper.showShortToast(this, R.string.wait_the_last_operation);
            return;
        }
        setFabsEnabled(false);
        String actualStorageDir = AdUtils.getCache(this).selectedStorage;
        AdUtils.loadPreferences(this, new StorageCheckCallback(this, actualStorageDir, withAudio));
    }

    /**
     * A denial sets the permission's flag; a grant removes that key from GENERIC_PREFERENCES.
     */
    public final void setSavedPermission(String permission, boolean denied) {
        if (denied) {
            ScreenRecorderHelper.setPreferenceFlag(this, permission);
        } else {
            getSharedPreferences("GENERIC_PREFERENCES", Context.MODE_PRIVATE).edit().remove(permission).apply();
        }
    }

    /**
     * Re-enables the record buttons. On Marshmallow and later, the first permanently denied
     * permission stops the request and, while active, shows a settings dialog whose cancel label
     * is given only when storage is already granted (0 otherwise). Otherwise the system request is
     * made.
     */
    public final void checkAndRequestPermissions(String[] permissionsRequired, int permissionsRequestCode) {
        setFabsEnabled(true);
        if (ScreenRecorderHelper.isMarshmallowOrLater()) {
            boolean denied = false;
            for (String permission : permissionsRequired) {
                denied = ScreenRecorderHelper.isPermissionPermanentlyDenied(this, permission);
                if (denied) {
                    break;
                }
            }
            if (denied) {
                if (SimpleMainActivity.active) {
                    SimpleAlertDialog.builder(this)
                            .setMessage(getString(R.string.some_special_permissions_required_but_dont_show))
                            .setPositiveButton(android.R.string.ok, new PermissionRationaleListener(this))
                            .setNegativeButton(hasStoragePermissions() ? android.R.string.cancel : 0, null)
                            .show(getSupportFragmentManager(), null);
                }
                return;
            }
        }
        ActivityCompat.requestPermissions(this, permissionsRequired, permissionsRequestCode);
    }

    /**
     * State is written to AppSettings before the active check, so it is tracked even in the
     * background. The buttons, error dialog and idle notification follow only while active; idle
     * means not recording, paused, counting down or busy.
     */
    @Override
    public void updateControls(boolean isRecording, boolean isPausing,
                               boolean isCounting, boolean showError) {
        AppSettings.getInstance().isRecording = isRecording;
        AppSettings.getInstance().isPaused = isPausing;
        if (!SimpleMainActivity.active) {
            return;
        }
        updateRecordButtons(isRecording, isPausing, isCounting);
        if (showError && SimpleMainActivity.active) {
            DialogHolder.dismiss(this);
            DialogHolder.showMessage(this, getString(R.string.alert_unable_to_record));
        }
        if (!isRecording && !isPausing && !AppSettings.getInstance().operationInProgress && !isCounting) {
            showNotification();
        }
    }

    /**
     * Re-finds missing buttons, picks the record or stop icon and the play or pause icon, and
     * posts them to FabUiUpdater on the UI thread. Pause is visible only while recording, not
     * counting, on Nougat or later; recording during a countdown keeps it invisible with the stop
     * icon.
     */
    public final void updateRecordButtons(boolean isRecording, boolean isPausing, boolean isCounting) {
        if (fabRecordWithAudio == null) {
            fabRecordWithAudio = (SafeFloatingActionButton) findViewById(R.id.fab_record_with_audio);
        }
        if (fabRecord == null) {
            fabRecord = (SafeFloatingActionButton) findViewById(R.id.fab_record);
        }
        if (fabPause == null) {
            fabPause = (SafeFloatingActionButton) findViewById(R.id.fab_pause);
        }
        Drawable img = (!isRecording && !isCounting)
                ? ContextCompat.getDrawable(this, R.drawable.ic_videocam_white_24dp)
                : ContextCompat.getDrawable(this, R.drawable.ic_stop_white_24dp);
        Drawable imgPause = isPausing ? ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white_24dp) : ContextCompat.getDrawable(this, R.drawable.ic_pause_white_24dp);
        boolean pauseHidden = isCounting || !isRecording;
        int pauseVisibility = View.INVISIBLE;
        if (!pauseHidden && ScreenRecorderHelper.isNougatOrLater()) {
            pauseVisibility = View.VISIBLE;
        }
        runOnUiThread(new FabUiUpdater(this, isRecording, isCounting, isPausing, imgPause, pauseVisibility, img));
    }

    @Override
    public void onSelectionCleared() {
        resetTitle();
    }

    @Override
    public void postAdapterMessage(Message message) {
        Handler handler = adapterHandler;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void onFinishInflate(int viewId) {
        // Each inflated button clears statusQueryPending and adds its id. Once all three ids are
        // present, created is true and storage is granted, a status query is issued and flagged so
        // onResume skips its own.
        statusQueryPending = false;
        if (fabIds == null) {
            fabIds = new ArrayList<>();
        }
        fabIds.add(Integer.valueOf(viewId));
        if (created && hasRequiredFabs() && hasStoragePermissions()) {
            statusQueryPending = true;
            queryRecordingStatus();
        }
    }

    /**
     * Runs on the UI thread because LiveData.observeForever must be called on the main thread.
     * Inputs pass through static fields of LoadThumbnailsWorker, so a later call overwrites them.
     * When the work finishes, the observer unregisters itself and clears videos and adapter but
     * not forceReload.
     */
    public final void loadThumbnails(final CopyOnWriteArrayList<BaseItem> videos, final boolean forceReload) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(LoadThumbnailsWorker.class);
                builder.addTag("LOAD_THUMBNAILS_WORKER");
                final OneTimeWorkRequest request = builder.build();
                LoadThumbnailsWorker.videos = videos;
                LoadThumbnailsWorker.adapter = videoAdapter;
                LoadThumbnailsWorker.forceReload = forceReload;
                androidx.lifecycle.Observer<WorkInfo> observer = new androidx.lifecycle.Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo info) {
                        if (info != null && info.getState().isFinished()) {
                            WorkManager.getInstance(MainActivity.this).getWorkInfoByIdLiveData(request.getId()).removeObserver(this);
                            LoadThumbnailsWorker.videos = null;
                            LoadThumbnailsWorker.adapter = null;
                            runOnUiThread(new ThumbnailsDoneRunnable(this));
                        }
                    }
                };
                WorkManager.getInstance(MainActivity.this).enqueue(request);
                WorkManager.getInstance(MainActivity.this).getWorkInfoByIdLiveData(request.getId()).observeForever(observer);
            }
        });
    }

    /**
     * The file is scanned into the media store first, and the adapter receives the scanned path in
     * the completion callback; nothing happens when there is no adapter.
     */
    public final void addPath(String path) {
        if (videoAdapter == null) {
            return;
        }
        MediaScannerConnection.scanFile(this, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, Uri uri) {
                        videoAdapter.addPath(scannedPath);
                    }
                });
    }

}
